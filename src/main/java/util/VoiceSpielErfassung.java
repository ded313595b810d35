/*
 * Greets the user by speech through OpenAITTS and asks for the game number; six string fields hold
 * the game entry being captured, and init resets them to a first normal game with nothing else
 * filled in.
 */
package util;

import util.ai.OpenAITTS;

public class VoiceSpielErfassung {
    private String Spielnummer = "";
    private String Spieltyp = "";
    private String Spieler1 = "";
    private String Spieler2 = "";
    private String Spielerwert = "";
    private String Boecke = "";
    

    public void voiceSpielErfassung() {

        try {
            OpenAITTS tts = new OpenAITTS();
            // If text-to-speech is unavailable, nothing is spoken and only a stderr message is
            // printed.
            if (tts.isAvailable()) {
                tts.speak("Hallo, ich bin bereit. Bitte nenne die Spielnummer.");
            } else {
                System.err.println("TTS Engine not available in VoiceSpielErfassung.");
            }
        } catch (Exception e) {
            System.err.println("Error initializing or using TTS in VoiceSpielErfassung: " + e.getMessage());
            e.printStackTrace();
        }

    }

    private void init() {
        Spielnummer = "1";
        Spieltyp = "normal";
        Spieler1 = "";
        Spieler2 = "";
        Spielerwert = "";
        Boecke = "";
    }
}
