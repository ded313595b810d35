package util.api;

/**
 * Wird von der Oberfläche implementiert, die die Antworten des ApiClient anzeigt.
 */
public interface ApiClientUIListener {

    void displayUpdate(String userInput, String apiResponse, int tokens, boolean isError);

    void resetInputField();

    void showWaitingState();

    void hideWaitingState();
}
