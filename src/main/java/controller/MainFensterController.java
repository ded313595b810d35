/*
 * Starts voice recording by marking the menu bar as recording, then stopping speech playback and
 * allowing speech-to-text capture on a new thread. Also starts the API server and shows its
 * address in the main window.
 */
package controller;

import util.ai.OpenAISTT;
import util.ai.OpenAITTS;
import util.ios_api.ApiServerStarter;

import view.MainFenster;
import view.MenuBar;

public class MainFensterController {
    public void handleAction() {
    }

    public void startVoiceChatRecording() {
        MenuBar.getInstance().setRecording(true);

        // Playback stop and the flag change run off the calling thread, so the caller returns at
        // once.
        Thread recordingThread = new Thread(() -> {
            OpenAITTS.stopPlayback();
            OpenAISTT.recordingIsAllowed = true;
            System.out.println("Voice Chat Recording started by Controller");
        });

        recordingThread.start();
    }
    public static void initializeApiServer() {
        String serverUrl = ApiServerStarter.startServer();
        // A null URL means the server did not start, so no shutdown hook is added and the window
        // status is left as it was.
        if (serverUrl != null) {
            ApiServerStarter.addShutdownHook();
            MainFenster.getInstance().updateServerStatus("API: " + serverUrl);
        } else {
            System.err.println("API-Server konnte nicht gestartet werden.");
        }
    }
}
