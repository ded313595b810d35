package util.ai.commentgeneration;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import view.Center;

/**
 * Utility-Klasse für die Arbeit mit JSON-Daten bei der Kommunikation mit der OpenAI API
 * und das Extrahieren von strukturierten Daten aus ungültigem JSON.
 */
public class JsonHelper {
    private static final Logger logger = Logger.getLogger(JsonHelper.class.getName());
    
    /**
     * Private Konstruktor für Utility-Klasse
     */
    private JsonHelper() {
        // Verhindert Instanziierung
    }
    
    /**
     * Extrahiert einen gültigen JSON-String aus einem potenziell fehlerhaften String
     * 
     * @param jsonString Der zu bereinigende String
     * @return Ein bereinigter JSON-String oder einen Fallback-JSON-String
     */
    public static String extractJsonString(String jsonString) {
        // Spans from the first '{' to the last '}', so several objects or nested braces end up in
        // one piece; the +1 makes the end exclusive. Example: "ok {"a":1} bye" gives start 3, end
        // 10, result {"a":1}.
        int startIndex = jsonString.indexOf('{');
        int endIndex = jsonString.lastIndexOf('}') + 1;
        
        // Validierung der JSON-String-Struktur
        if (startIndex == -1 || endIndex == 0 || endIndex <= startIndex) {
            logger.log(Level.WARNING, "Kein gültiger JSON-String gefunden: {0}", jsonString);
            // The fallback is itself valid JSON, so a caller can still parse it. A null argument
            // fails earlier at indexOf.
            return "{\"error\": \"Kein valides JSON\"}"; 
        }
        
        return jsonString.substring(startIndex, endIndex);
    }
    
    /**
     * Extrahiert strukturierte Daten aus JSON und formatiert sie für TTS oder Anzeige
     * 
     * @param textwithJSON Text, der möglicherweise JSON enthält
     * @return Formatierter Text mit extrahierten JSON-Werten oder der Originaltext
     */
    public static String extractJsonValues(String textwithJSON) {
        // The catch also covers parse errors from the org.json constructors. In that case the user
        // sees a warning and gets the input back unchanged.
        try {
            // Führendes Leerzeichen vor dem Text
            String input = " " + textwithJSON;
            // The leading space shifts every index by one, so preJsonText always starts with that
            // space. With no '}', the end index is 0 and the check below rejects it.
            int jsonStartIndex = input.indexOf('{');
            int jsonEndIndex = input.lastIndexOf('}') + 1;

            // Validierung der JSON-String-Struktur
            if (jsonStartIndex == -1 || jsonEndIndex <= jsonStartIndex) {
                logger.log(Level.WARNING, "Kein gültiger JSON-String gefunden: {0}", textwithJSON);
                return textwithJSON;
            }

            // Teile des Textes vor und nach dem JSON-String
            String preJsonText = input.substring(0, jsonStartIndex);
            String postJsonText = input.substring(jsonEndIndex);
            // This span is later wrapped in brackets, so comma-separated objects parse as an
            // array. Any other text between them makes the parse throw.
            String jsonText = input.substring(jsonStartIndex, jsonEndIndex);
            logger.fine("Extrahierter JSON-String: " + jsonText);

            // Parse den JSON-String in ein JSONArray
            JSONArray jsonArray = new JSONArray("[" + jsonText + "]");
            StringBuilder valuesBuilder = new StringBuilder();
            
            // Extrahiere Werte aus JSON-Objekten
            for (int i = 0; i < jsonArray.length(); i++) {
                // Throws if an element is not an object, which is handled by the catch.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                for (java.util.Iterator<?> it = jsonObject.keys(); it.hasNext();) {
                    Object key = it.next();
                    Object value = jsonObject.get(key.toString());
                    // Überspringen von Interna-Feldern
                    if (!String.valueOf(key).contains("Action") && !String.valueOf(key).contains("approved")) {
                        // Any key containing "Action" or "approved" is skipped, including longer
                        // names. Output order follows the JSONObject's key iteration, not
                        // necessarily the input. The label replacements below run on this joined
                        // text, so the Spieler1 and Spieler2 labels disappear and leave only a
                        // comma before the name.
                        valuesBuilder.append(String.valueOf(key)).append(": ").append(String.valueOf(value)).append(" ");
                    }
                }
            }
            
            // Bereinigte und formatierte Stringausgabe
            String valuesBuilderString = valuesBuilder.append("&nbsp&nbsp")
                    .toString().replace("Spieltyp:", "Typ: ")
                    .replace("Spieler1:", ", ")
                    .replace("Spieler2:", ", ")
                    .replace("Spielnummer:", ", Spiel:")
                    .replace("Boecke:", ", Boecke neu:")
                    .replace("```", "");
            
            String result = preJsonText + valuesBuilderString + postJsonText;
            // Removes "```json" that sat in the text outside the braces. The earlier removal of
            // "```" only touched the values part.
            result = result.replace("```json", "");
            
            return result;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Fehler beim Extrahieren der JSON-Werte", e);
            // Red user warning, in addition to the log entry.
            Center.getInstance().userWarnung("JsonHelper.extractJsonValues(): Invalid JSON format in the response.", "red");
            return textwithJSON;
        }
    }
    
    /**
     * Bereinigt JSON aus API-Antworten für TTS
     * 
     * @param apiResponse Die vollständige API-Antwort
     * @return Bereinigter oder formatierter Text
     */
    public static String cleanJsonFromApiResponse(String apiResponse) {
        // The matches below are literal, so exact spacing and quoting matter. "approved":"yes"
        // with no space, or an unquoted yes, is not recognised.
        logger.fine("Cleaning JSON from response für TTS, wenn vorhanden: " + apiResponse);
        
        // Wenn das JSON den Wert "approved": "yes" enthält, wird das Spiel eingetragen
        if (apiResponse.contains("\"approved\": \"yes\"") || apiResponse.contains("Spiel wurde eingetragen")) {
            String updateVoiceMessageToUser = "Ok, Spiel wurde eingetragen! Weiter geht's!";
            // extractJsonValues runs here only for the log line, but its failure path can still
            // show a user warning.
            logger.info("Zur Ausgabe über UserMessage: " + extractJsonValues(apiResponse) + "<br> "+ updateVoiceMessageToUser);
            return updateVoiceMessageToUser;
        }
        
        // Bei "approved": "no" werden die Werte extrahiert
        if (apiResponse.contains("\"approved\": \"no\"")) {
            return extractJsonValues(apiResponse);
        }
        
        // Ohne "approved" den Originaltext zurückgeben
        logger.info("No JSON with \"approved\" in response");
        return apiResponse;
    }
    
    /**
     * Erstellt eine JSONObject-Antwort für Willkommensnachrichten
     * 
     * @param welcomeMessage Die Willkommensnachricht
     * @return JSONObject mit der Willkommensnachricht
     */
    public static JSONObject createWelcomeResponse(String welcomeMessage) {
        // Builds {"choices":[{"message":{"content":...}}]}, which has the same nesting as a chat
        // completion response.
        JSONObject data = new JSONObject();
        org.json.JSONArray choices = new org.json.JSONArray();
        JSONObject firstChoice = new JSONObject();
        JSONObject message = new JSONObject();
        message.put("content", welcomeMessage);
        firstChoice.put("message", message);
        choices.put(firstChoice);
        data.put("choices", choices);
        return data;
    }
}
