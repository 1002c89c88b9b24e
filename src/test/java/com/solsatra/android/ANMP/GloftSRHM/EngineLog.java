package com.solsatra.android.ANMP.GloftSRHM;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The calls that reached the engine stand-in, which appends each to the file ENGINE_LOG names. */
public final class EngineLog {
	/**
	 * ENGINE_LOG must be set. Without it, new File(null) throws and loading this class fails.
	 */
	private static final File FILE = new File(System.getenv("ENGINE_LOG"));

	/** Forgets the calls made so far. */
	public static void clear() throws Exception {
		// This truncates the log to zero bytes and creates it if absent.
		Files.write(FILE.toPath(), new byte[0]);
	}

	/** The calls made since the last clear, one "engine: Class.method(args)" line each. */
	public static String read() throws Exception {
		// A log that was never written reads as no calls.
		return FILE.exists() ? new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8) : "";
	}
}
