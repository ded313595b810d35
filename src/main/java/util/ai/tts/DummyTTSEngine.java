package util.ai.tts;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Platzhalter TTS Engine, die Ausgaben nur in die Konsole loggt.
 */
public class DummyTTSEngine implements TTSEngine {

    private static final Logger logger = LogManager.getLogger(DummyTTSEngine.class);

    
    /**
     * Loggt den übergebenen Text, statt ihn auszugeben.
     * 
     * @param text Der zu sprechende Text.
     * @throws NullPointerException wenn text null ist.
     */
    @Override
    public void speak(String text) throws TTSEngineException {
        // Throws an unchecked NullPointerException rather than TTSEngineException, so a caller
        // catching only the latter will not catch it.
        if (text == null) {
            throw new NullPointerException("Text to speak cannot be null.");
        }
        logger.info("[TTS DUMMY] Speak: \"{}\"", text);
    }
    /**
     * Prüft, ob die Engine verfügbar ist.
     * 
     * @return Immer true, da diese Dummy-Implementierung keine Abhängigkeiten benötigt.
     */

    @Override
    public boolean isAvailable() {
        // Always available, so a caller never falls back from this engine.
        return true;
    }
    /**
     * Keine wirkliche Stop-Logik vorhanden, nur Loggen.
     */

    @Override
    public void stop() {
        logger.info("[TTS DUMMY] Stop requested.");
    }
}
