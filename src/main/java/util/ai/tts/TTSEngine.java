package util.ai.tts;

/**
 * Abstraktionsschicht für Text-to-Speech (TTS) Engines.
 * Erlaubt den Austausch verschiedener TTS Implementierungen.
 */
public interface TTSEngine {

    /**
     * Gibt den angegebenen Text aus.
     * 
     * @param text Der zu sprechende Text.
     * @throws TTSEngineException bei Laufzeitfehlern im Engine-Prozess.
     */
    void speak(String text) throws TTSEngineException;
    /**
     * Prüft, ob die TTS-Engine einsatzbereit ist.
     * 
     * @return true, wenn die Engine verfügbar ist, andernfalls false.
     */
    boolean isAvailable();
    /**
     * Stoppt alle aktuell laufenden TTS-Ausgaben, falls möglich.
     * Standardmäßig wird nichts getan.
     */
    default void stop() { /* Default: nichts tun */ }
    /**
     * Spezielle Exception für Fehler innerhalb der TTS-Engine.
     */
    class TTSEngineException extends Exception {

        /**
         * Checked exception, so every caller of speak must handle or declare it.
         */
        public TTSEngineException(String message) {
            super(message);
        }

        /**
         * Keeps the underlying error as the cause for logs and stack traces.
         */
        public TTSEngineException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
