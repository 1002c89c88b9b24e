/*
 * Runnable that carries one sensor reading to native code. setValues stores three axis values and
 * a flag, and run forwards them to GameSensorMgr's accelerometer or orientation entry point. If
 * run comes before setValues, it sends zeros down the orientation path.
 */
package com.solsatra.android.ANMP.GloftSRHM;

final class SensorEventTask implements Runnable
{
	public SensorEventTask(GameSensorMgr sensorManager)
	{
		this.sensorManager = sensorManager;
	}
	
	private GameSensorMgr sensorManager;
	private float valueX;
	private float valueY;
	private float valueZ;
	private boolean isAccelerometer;

	public final void setValues(float x, float y, float z, boolean isAccelerometer)
	{
		this.valueX = x;
		this.valueY = y;
		this.valueZ = z;
		this.isAccelerometer = isAccelerometer;

	}

	@Override
	public final void run()
	{
		if ( isAccelerometer)
		{
			GameSensorMgr.nativeAccelerator(valueX, valueY, valueZ);
		} 
		else 
		{
			GameSensorMgr.nativeOrientation(valueX, valueY, valueZ);
		}
	}
}
