/*
 * Runnable that switches the installer activity to a given layout and then sets up that layout's
 * yes, no and cancel buttons, main text, progress bar and progress text for one numeric UI state.
 * The state is stored on the installer as dialogState, and the old value goes to dialogPrevState,
 * so some cases act only when the state is entered. Each case that keeps a button usable adds it
 * to the installer's pending list. After the switch, every button in that list gets
 * installer.buttonListener. Any exception while building the state falls back to
 * installer.setLayout(21) and skips the listener step.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftSRHM.R;
import com.solsatra.android.ANMP.GloftSRHM.installer.utils.Tracker;

/**
 * Sets the UI layout according to a certain process state.
 * 
 */
final class UiStateUpdater implements Runnable {

    /**
     * Installer activity whose views and helpers each case uses; this runnable writes its
     * layoutId, dialogState and dialogPrevState fields.
     */
    private GameInstaller installer;

    /**
     * Layout resource passed to setContentView and copied into installer.layoutId before any view
     * lookup.
     */
    private int layoutId;

    /**
     * Selects the switch case. A value with no case, such as 6, 11, 12 or 14, only sets the layout
     * and records the state, and leaves every view as inflated.
     */
    private int state;

    /**
     * Passed to the installer's two-argument getString calls; cases 13 and 15 also use the
     * one-argument form without it.
     */
    private Context context;

    UiStateUpdater(GameInstaller installer, int layoutId, int state, Context context) {
        this.installer = installer;
        this.layoutId = layoutId;
        this.state = state;
        this.context = context;
    }

    public final void run() {
        // All view work sits in one try, so a null view or a bad cast in any case goes to the
        // layout-21 fallback below.
        try {
            // The content view is set first so every later findViewById resolves against the views
            // of the new layout.
            installer.layoutId = this.layoutId;
            installer.setContentView(this.layoutId);
            // Computed before dialogState is overwritten; cases 4 and 15 use it so their one-time
            // actions happen on entry and not when the same state is redrawn.
            boolean stateChanged = state != installer.dialogState;
            if (stateChanged) {
                // The previous state is updated only on a real change, so redrawing the same state
                // keeps the earlier previous value.
                installer.dialogPrevState = installer.dialogState;
                installer.dialogState = state;
            }
            switch (state) {
                // Hides all three buttons and the main text, leaving no prompt or choices on
                // screen; case 19 does the same.
                case 0:
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    installer.showLayout(R.id.data_downloader_yes, false);
                    installer.showLayout(R.id.data_downloader_no, false);
                    installer.findViewById(R.id.data_downloader_main_text)
                            .setVisibility(View.GONE);
                    break;

                // Carrier-data question with yes and no and cancel hidden. downloadMode 2 uses one
                // alternative string; any other mode joins the question and the extra text with a
                // newline.
                case 1:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    if (installer.downloadMode == 2) {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(
                                        R.string.DOWNLOAD_FILES_THROUGH_CARRIER_QUESTION_3G_ORANGE_IL,
                                        context));
                    } else {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(new StringBuilder()
                                        .append(
                                                installer
                                                        .getString(
                                                                R.string.DOWNLOAD_FILES_THROUGH_CARRIER_QUESTION,
                                                                context)).append('\n')
                                        .append(
                                                installer
                                                        .getString(
                                                                R.string.DOWNLOAD_FILES_THROUGH_CARRIER_EXTRA,
                                                                context)).toString());
                    }
                    break;

                // Update confirmation: yes and no with the confirm-update text, and cancel hidden.
                case 2:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getString(R.string.STATE_CONFIRM_UPDATE, context));
                    break;

                // No-wifi choice with all three buttons active, labelled retry wifi, carrier and
                // cancel.
                case 3:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    ((Button) installer.findViewById(R.id.data_downloader_yes))
                            .setText(installer.getString(R.string.RETRY_WIFI, context));

                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    ((Button) installer.findViewById(R.id.data_downloader_no)).setText(installer
                            .getString(R.string.CARRIER, context));

                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_cancel));
                    ((Button) installer.findViewById(R.id.data_downloader_cancel)).setText(installer
                            .getString(R.string.CANCEL, context));
                    // The mode check comes after the generic labels, so in mode 2 it overwrites
                    // the carrier label and the main text with alternative strings.
                    if (installer.downloadMode == 2) {
                        ((Button) installer.findViewById(R.id.data_downloader_no))
                                .setText(installer.getString(R.string.USE_3G_ORANGE_IL, context));
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(
                                        R.string.ERROR_NO_WIFI_DETECTED_3G_ORANGE_IL, context));
                    } else {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(R.string.ERROR_NO_WIFI_DETECTED,
                                        context));
                    }
                    break;

                // Single OK button. The cancel and no buttons are hidden, and the main message
                // depends on downloadMode: 1 gives the minimal text, 2 the alternative text, and
                // any other value the default download-anytime text.
                case 4:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    ((Button) installer.findViewById(R.id.data_downloader_yes)).setText(installer
                            .getString(R.string.OK, context));

                    installer.showLayout(R.id.data_downloader_no, false);
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    if (installer.downloadMode == 1) {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(
                                        R.string.DOWNLOAD_ANYTIME_MESSAGE_MINIMAL, context));
                    } else if (installer.downloadMode == 2) {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(
                                        R.string.DOWNLOAD_ANYTIME_MESSAGE_3G_ORANGE_IL, context));
                    } else {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(R.string.DOWNLOAD_ANYTIME_MESSAGE,
                                        context));
                    }
                    // Only on switching into this state from another one.
                    if (stateChanged) {
                        installer.cancelNotification();
                    }
                    break;

                // Downloading: only cancel is clickable. The bar maximum is totalRequiredBytes in
                // KB plus one, for example 10,485,760 bytes gives 10240 + 1 = 10241, in the same
                // KB units that ProgressBarUpdater reports.
                case 5:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_cancel));

                    installer.showLayout(R.id.data_downloader_yes, false);
                    installer.showLayout(R.id.data_downloader_no, false);
                    ((ProgressBar) installer.findViewById(R.id.data_downloader_linear_progress_bar))
                            .setMax((int) ((installer.totalRequiredBytes / 1024L) + 1L));
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getString(R.string.DOWNLOADING_SIMPLE, context));
                    TextView progressText = (TextView) installer
                            .findViewById(R.id.data_downloader_progress_text);
                    // INVISIBLE rather than GONE keeps the text's space reserved until
                    // ProgressTextUpdater shows it.
                    progressText.setVisibility(View.INVISIBLE);
                    // With downloadMode 1 the hidden progress text is loaded with the keep-wifi-on
                    // warning; the two other branches only call findViewById on the main text.
                    if (installer.downloadMode == 1) {
                        progressText.setText(installer.getString(
                                R.string.DONT_TURN_OFF_YOUR_PHONE_WIFI, context));
                    } else if (installer.downloadNetwork == 1) {
                        installer.findViewById(R.id.data_downloader_main_text);
                    } else {
                        installer.findViewById(R.id.data_downloader_main_text);
                    }
                    break;

                // Cancel-download confirmation with yes and no, and cancel hidden.
                case 7:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getString(R.string.DOWNLOAD_FILE_CANCEL_QUESTION,
                                    context));
                    break;

                // Download failure with yes and no, and cancel hidden.
                case 8:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    TextView tView = ((TextView) installer
                            .findViewById(R.id.data_downloader_main_text));
                    // The no-connection text, with yes and no relabelled retry and cancel, appears
                    // only when serverUrl fails checkReachable and downloadedKb is 0. If any KB
                    // were already downloaded, or the server answers, the generic failure text
                    // keeps the default labels.
                    if (!installer.checkReachable(installer.serverUrl)
                            && installer.downloadedKb == 0) {
                        tView.setText(installer.getString(R.string.NO_INTERNET_CONNECTION_FOUND,
                                context));
                        ((Button) installer.findViewById(R.id.data_downloader_yes))
                                .setText(installer.getString(R.string.RETRY_CONNECTION, context));
                        ((Button) installer.findViewById(R.id.data_downloader_no))
                                .setText(installer.getString(R.string.CANCEL, context));
                    } else {
                        tView.setText(installer.getString(R.string.DOWNLOAD_FAIL, context));
                    }
                    break;

                // No-wifi question with yes and no. The progress bar layout is hidden first and
                // only some modes show it again.
                case 9:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getString(R.string.DOWNLOAD_FILES_NO_WIFI_QUESTION,
                                    context));
                    installer.showLayoutOnUi(R.id.data_downloader_progress_bar, false);
                    // Mode 1 relabels no as later and uses the minimal text. Modes 0 and 2 relabel
                    // no and then hide it, relabel yes as use wifi, and show the progress bar
                    // again, and mode 2 also swaps the text. Any other mode keeps the generic
                    // question, both buttons and the hidden bar.
                    if (installer.downloadMode == 1) {
                        ((Button) installer.findViewById(R.id.data_downloader_no)).setText(installer
                                .getString(R.string.LATER, context));
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(R.string.ERROR_NO_WIFI_DETECTED_MINIMAL,
                                        context));
                    } else if (installer.downloadMode == 0) {
                        ((Button) installer.findViewById(R.id.data_downloader_no)).setText(installer
                                .getString(R.string.USE_3G, context));
                        installer.showLayout(R.id.data_downloader_no, false);
                        installer.showLayoutOnUi(R.id.data_downloader_progress_bar, true);
                        ((Button) installer.findViewById(R.id.data_downloader_yes))
                                .setText(installer.getString(R.string.USE_WIFI, context));
                    } else if (installer.downloadMode == 2) {
                        ((Button) installer.findViewById(R.id.data_downloader_no)).setText(installer
                                .getString(R.string.USE_3G_ORANGE_IL, context));
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(
                                        R.string.DOWNLOAD_FILES_NO_WIFI_QUESTION_3G_ORANGE_IL,
                                        context));
                        installer.showLayout(R.id.data_downloader_no, false);
                        installer.showLayoutOnUi(R.id.data_downloader_progress_bar, true);
                        ((Button) installer.findViewById(R.id.data_downloader_yes))
                                .setText(installer.getString(R.string.USE_WIFI, context));
                    }
                    break;

                // Download-size question with yes and no.
                case 10:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    TextView mainText = ((TextView) installer
                            .findViewById(R.id.data_downloader_main_text));
                    // The size shown is m_iRealRequiredSize shifted right 20 bits plus one. The
                    // inner parentheses make the addition numeric before the string join. For
                    // example 52,428,800 >> 20 = 50 shows 51, and 1,000,000 >> 20 = 0 shows 1.
                    mainText.setText(installer.getFormattedString(
                            R.string.DOWNLOAD_FILES_QUESTION, null,
                            ((GameInstaller.m_iRealRequiredSize >> 20) + 1) + ""));
                    break;

                // OK-only message taken from installer.messageId, with {GAME_NAME} replaced by the
                // app_name string; no and cancel are hidden.
                case 13:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    ((Button) installer.findViewById(R.id.data_downloader_yes)).setText(installer
                            .getString(R.string.OK, context));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    installer.showLayout(R.id.data_downloader_no, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getFormattedString(installer.messageId,
                                    "{GAME_NAME}", installer.getString(R.string.app_name)));
                    break;

                // Unsupported-device message with one OK button; the main text uses the
                // context-free getString.
                case 15:

                    // Only on switching into this state from another one.
                    if (stateChanged) {
                        Tracker.UnsupportedDeviceTracker();
                    }
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    ((Button) installer.findViewById(R.id.data_downloader_yes)).setText(installer
                            .getString(R.string.OK, context));
                    installer.showLayout(R.id.data_downloader_no, false);
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer
                                    .getString(R.string.MKP_DEVICE_NOT_SUPPORTED_CODE_DOWNLOAD));
                    break;

                // No carrier data detected, with yes and no, and cancel hidden.
                case 16:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getString(R.string.ERROR_NO_CARRIER_DATA_DETECTED,
                                    context));
                    break;

                // Storage problem with one OK button.
                case 18:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    ((Button) installer.findViewById(R.id.data_downloader_yes)).setText(installer
                            .getString(R.string.OK, context));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    installer.showLayout(R.id.data_downloader_no, false);
                    // isCheckSet(0) picks the no-external-storage text showing requiredMb.
                    // Otherwise the text shows the shortfall, for example 300 MB required and 120
                    // MB free shows 180.
                    if (installer.isCheckSet(0)) {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getFormattedString(
                                        R.string.NO_EXTERNAL_STORAGE_FOUND, null,
                                        installer.requiredMb + ""));
                    } else {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getFormattedString(
                                        R.string.NO_ENOUGH_SPACE_AVAILABLE,
                                        null,
                                        (installer.requiredMb - installer.freeSpaceMb)
                                                + ""));
                    }
                    break;

                // Connection-failure question with yes and no. It sits after case 18 in the
                // source, which does not affect which case matches.
                case 17:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getString(R.string.STATE_CONNECT_FAIL, context));
                    break;

                // Hides every button and the main text, the same as case 0.
                case 19:
                    installer.showLayout(R.id.data_downloader_cancel, false);

                    installer.showLayout(R.id.data_downloader_yes, false);
                    installer.showLayout(R.id.data_downloader_no, false);
                    installer.findViewById(R.id.data_downloader_main_text)
                            .setVisibility(View.GONE);
                    break;

                // Waiting for wifi to activate, with only cancel clickable and the wait message
                // shown.
                case 20:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_cancel));
                    installer.showLayout(R.id.data_downloader_yes, false);
                    installer.showLayout(R.id.data_downloader_no, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getString(R.string.WAIT_WHILE_ACTIVATING_WIFI,
                                    context));
                    break;

                // Completion with one OK button, and the progress bar layout hidden first.
                case 21:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    ((Button) installer.findViewById(R.id.data_downloader_yes)).setText(installer
                            .getString(R.string.OK, context));
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    installer.showLayout(R.id.data_downloader_no, false);
                    installer.showLayoutOnUi(R.id.data_downloader_progress_bar, false);
                    // currentLayout 29 means the no-new-version text. Every other layout reports
                    // success, and while isUpdating it also hides OK and shows the progress bar
                    // again, so no button is left.
                    if (installer.currentLayout == 29) {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(R.string.STATE_NO_NEW_VERSION, context));
                    } else {
                        if (installer.isUpdating) {
                            installer.showLayout(R.id.data_downloader_yes, false);
                            installer.showLayoutOnUi(R.id.data_downloader_progress_bar, true);
                        }
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(R.string.DOWNLOAD_SUCCESSFULLY, context));
                    }
                    break;

                // Verification with no buttons. The bar maximum becomes the number of entries in
                // fileList, so progress here is measured against a file count, not KB.
                case 22:
                    ((ProgressBar) installer.findViewById(R.id.data_downloader_linear_progress_bar))
                            .setMax(installer.fileList.size());
                    installer.showLayout(R.id.data_downloader_cancel, false);
                    installer.showLayout(R.id.data_downloader_yes, false);
                    installer.showLayout(R.id.data_downloader_no, false);
                    ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                            .setText(installer.getString(R.string.VERIFYING, context));
                    break;

                // No-wifi message with OK and cancel on the yes and no buttons; mode 2 uses the
                // alternative text.
                case 23:
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_yes));
                    ((Button) installer.findViewById(R.id.data_downloader_yes)).setText(installer
                            .getString(R.string.OK, context));
                    installer.getPendingList().add(
                            (Button) installer.findViewById(R.id.data_downloader_no));
                    ((Button) installer.findViewById(R.id.data_downloader_no)).setText(installer
                            .getString(R.string.CANCEL, context));
                    installer.showLayout(R.id.data_downloader_cancel, false);

                    if (installer.downloadMode == 2) {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(
                                        R.string.ERROR_NO_WIFI_DETECTED_3G_ORANGE_IL, context));
                    } else {
                        ((TextView) installer.findViewById(R.id.data_downloader_main_text))
                                .setText(installer.getString(R.string.ERROR_NO_WIFI_DETECTED_2,
                                        context));
                    }
                    break;
            }
        } catch (Exception ex) {
            // Any failure, such as a missing view or a failed cast, switches to layout 21 and
            // returns before listeners are attached.
            installer.setLayout(21);
            return;
        }
        // in the end, we assign onClickListeners to the pending buttons
        try {
            // Walks whatever the pending list holds, so the buttons added by this run's case get
            // the shared listener. An exception part way leaves the later buttons without it.
            for (Button pendingButton : installer.getPendingList()) {
                pendingButton.setOnClickListener(installer.buttonListener);
            }
        } catch (final Exception ignored) {
        }
    }

}
