/*
 * Turns text into speech through the OpenAI speech endpoint and plays the returned audio with a
 * JLayer Player. speak stops the instance that was last made active and rewrites the text. It then
 * runs streamTextToSpeech on a shared cached pool. Text up to 300 characters goes out as one
 * request. Longer text is split at spaces or punctuation: the first chunk is fetched and queued
 * first, the rest are fetched in parallel into audioMap, and a polling thread queues them in index
 * order. playSound chains every clip onto lastPlaybackFuture so that clips play one after another,
 * and the stop flag, the per-text map and the static active instance let a new speak end the
 * previous text's playback.
 */
package util.ai;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javazoom.jl.player.Player;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import util.ai.tts.TTSEngine;
import util.api.ApiConstants;

/**
 * State is kept per text: speak replaces audioMap and resets lastPlayedIndex and playbackStopped,
 * while the executor and the active-instance reference are static and shared by every instance.
 */
public class OpenAITTS implements TTSEngine {
    /**
     * Read once when the class loads, so later changes to the environment have no effect;
     * isAvailable reports whether it was set, and every request sends it as a Bearer token.
     */
    private static final String API_KEY = System.getenv("OPENAI_TOKEN");
    private static final String API_URL = ApiConstants.OPENAI_BASE_URL + "/v1/audio/speech";
    private static final String VOICE_MODEL = "fable";
    private static final String MODEL_NAME1 = "tts-1-hd";
    private static final String MODEL_NAME2 = "gpt-4o-mini-tts";
    private static final String MODEL_NAME_DEFAULT = MODEL_NAME2;
    private String text = "";
    private final int chunkThreshold = 60;
    /**
     * Chunk length used only by processTextInChunks; streamTextToSpeech splits at 300 characters
     * instead.
     */
    private int maxChunkSize = 200;
    /**
     * Shared by all instances; a cached pool creates threads on demand, so the parallel chunk
     * fetches and the chained playback stages never wait for a fixed number of workers.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Maps chunk index to audio bytes. It is volatile because speak swaps in a new map while
     * worker threads still read the field; code that must stay with one text copies the reference
     * first.
     */
    private volatile Map<Integer, byte[]> audioMap = new ConcurrentHashMap<>();
    /**
     * Highest index already handed to playSound by playIfNeeded; -1 means none yet, so index 0 is
     * the next one due.
     */
    private volatile int lastPlayedIndex = -1;
    /**
     * Read without locks by the polling playback thread and by playIfNeeded, so volatile makes a
     * stop set on another thread visible to them.
     */
    private volatile boolean playbackStopped = false;
    /**
     * The instance whose state the static stopPlayback clears; speak sets it, so it is the
     * instance that last started speaking.
     */
    private static volatile OpenAITTS currentActiveInstance = null;
    /**
     * Tail of the playback chain; each playSound replaces it with a stage that runs after it, and
     * starting from an already completed future lets the first clip play at once.
     */
    private CompletableFuture<Void> lastPlaybackFuture = CompletableFuture.completedFuture(null);
    private static final Logger logger = Logger.getLogger(OpenAITTS.class.getName());
    
    public OpenAITTS() {
        logger.info("OpenAITTS engine initialized.");
    }
    
    @Override
    public void speak(String text) throws TTSEngineException {
        // Null, empty and whitespace-only text return before anything is stopped, so current
        // playback continues.
        if (text == null || text.trim().isEmpty()) {
            logger.warning("Speak called with null or empty text.");
            return;
        }
        
        // Stop any ongoing playback
        stopPlayback();
        // Set only after the stop, so that stop acts on the previously active instance and the
        // next stop acts on this one.
        currentActiveInstance = this;
        
        // Clear previous state: a new map, so chunks of an earlier text still being fetched or
        // awaited never reach this text's playback
        audioMap = new ConcurrentHashMap<>();
        // playIfNeeded starts again from index 0 for this text.
        lastPlayedIndex = -1;
        // Needed because stopPlayback above sets this flag on this very instance when it was
        // already the active one; without the reset, the polling thread of a long text would stop
        // after the first chunk.
        playbackStopped = false;
        
        // Process the text immediately
        String processedText;
        // Matched case-insensitively; a text containing that domain is spoken as a fixed German
        // sentence instead of its own content.
        if (text.toLowerCase().contains("amara.org")) {
            processedText = "mmmh, einfach nur Stille? Du musst mir schon was sagen!";
        } else {
            processedText = umlautConverter(text);
        }
        // Kept so that run can speak the same text again later.
        this.text = processedText;
        
        // Execute TTS processing asynchronously
        executorService.submit(() -> {
            try {
                // Use the streaming method directly
                streamTextToSpeech(processedText);
            } catch (Exception e) {
                logger.severe("Error during TTS processing: " + e.getMessage());
            }
        });
    }
    
    /**
     * Checks only that the key is set and not blank, not that the service accepts it.
     */
    @Override
    public boolean isAvailable() {
        // Check if API key is available
        return API_KEY != null && !API_KEY.trim().isEmpty();
    }
    
    @Override
    public void stop() {
        // Acts on the active instance, which is whichever instance last called speak and not
        // necessarily this one.
        stopPlayback();
    }

    /**
     * Replaces German umlauts and sharp s with two-letter spellings, and a few accented Latin
     * letters with their base letter, leaving every other character as is; for example "Größe"
     * becomes "Groesse" and "Ärger" becomes "Aerger". Null comes back as null.
     */
    public static String umlautConverter(String input) {
        if (input == null) return null;

        input = input.replace("ä", "ae");
        input = input.replace("ö", "oe");
        input = input.replace("ü", "ue");

        input = input.replace("Ä", "Ae");
        input = input.replace("Ö", "Oe");
        input = input.replace("Ü", "Ue");

        input = input.replace("ß", "ss");

        input = input.replace("é", "e");
        input = input.replace("è", "e");
        input = input.replace("ê", "e");
        input = input.replace("à", "a");
        input = input.replace("á", "a");
        input = input.replace("ç", "c");
        input = input.replace("ñ", "n");

        return input;
    }

    // Text in Chunks aufteilen
    private List<String> splitTextIntoChunks(String text, int maxChunkSize) {
        // Greedy split: each chunk ends just before the last space or punctuation mark at most
        // maxChunkSize characters past start. maxChunkSize must be positive, since zero never
        // moves start forward.
        List<String> chunks = new ArrayList<>();
        int start = 0;

        while (start < text.length()) {
            int end = Math.min(start + maxChunkSize, text.length());

            // Example with maxChunkSize 5 and "Hi, du da": end starts at 5 ('u') and steps back to
            // the space at 3, giving chunk "Hi," and start 4. Next, end reaches the text length,
            // so "du da" is taken whole.
            while (end > start && end < text.length() && text.charAt(end) != ' ' &&
                    !isPunctuation(text.charAt(end))) {
                end--;
            }

            // With no break in reach, as in one long word, the cut falls at the full length;
            // "Donaudampf" with size 4 gives "Dona", "udam" and "pf".
            boolean hardCut = end == start;
            if (hardCut) {
                end = Math.min(start + maxChunkSize, text.length());
            }

            // After trimming, a chunk can be empty when its span held only spaces.
            chunks.add(text.substring(start, end).trim());
            // Skips the break character at end, so it belongs to neither chunk; after a hard cut
            // the character at end is text and starts the next chunk.
            start = hardCut ? end : end + 1;
        }

        return chunks;
    }

    // Satzzeichen überprüfen
    private boolean isPunctuation(char c) {
        // Only these four marks count as breaks besides the space; a colon or semicolon does not.
        return c == '.' || c == ',' || c == '!' || c == '?';
    }

    // Run-Methode zum Verarbeiten des Textes
    public void run() {
        // Speaks the text field: the last text given to speak, once more.
        playbackStopped = false;
        // Runs on the calling thread and returns only after fetching and queueing finish; it
        // reuses the current audioMap and lastPlayedIndex rather than resetting them.
        streamTextToSpeech(text);
    }
    
    // Text in Chunks aufteilen und einzeln verarbeiten
    public void processTextInChunks(String text) {
        // Chunk 0 is fetched on the calling thread before the loop submits fetches for every index
        // to the shared pool. handleResponse stores each result and playIfNeeded plays them in
        // index order, so a second result for an index already played is stored but not played
        // again.
        List<String> chunks = splitTextIntoChunks(text, maxChunkSize);
        if (!chunks.isEmpty()) {
            // Spiele den ersten Chunk SOFORT ab, ohne auf die Verarbeitung zu warten
            textToSpeech(chunks.get(0), 0);
        }

        for (int i = 0; i < chunks.size(); i++) {
            final int finalI = i;
            CompletableFuture.runAsync(() -> {
                textToSpeech(chunks.get(finalI), finalI);
            }, executorService);
        }
    }

    // Text-to-Speech mit OpenAI durchführen (für einzelne Chunks im Batch-Modus)
    private void textToSpeech(String ttsText, int index) {
        try {
            // A new client is made per call and closed together with the response by the try
            // blocks. Any failure, including a non-200 status thrown by handleResponse, is printed
            // to standard error, so that index never enters the map and playIfNeeded holds back
            // every later chunk.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpPost request = new HttpPost(API_URL);
                request.setHeader("Authorization", "Bearer " + API_KEY);
                request.setHeader("Content-Type", "application/json");

                JSONObject json = new JSONObject();
                // Request body fields are the input text, speed 1.1, the voice constant and
                // MODEL_NAME2; streamTextToSpeech builds the same body.
                json.put("input", ttsText);
                json.put("speed", 1.1);
                json.put("voice", VOICE_MODEL);
                json.put("model", MODEL_NAME2);

                String jsonString = json.toString();
                // Encodes the JSON as UTF-8, so characters left after umlautConverter are sent
                // intact.
                StringEntity params = new StringEntity(jsonString, StandardCharsets.UTF_8);
                request.setEntity(params);

                try (CloseableHttpResponse response = httpClient.execute(request)) {
                    handleResponse(response, index);
                }
            }
        } catch (Exception e) {
            System.err.println("Ein Fehler ist aufgetreten: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Streaming-Methode zum Umwandeln des Textes in Sprache
    private void streamTextToSpeech(String text) {
        // This text's chunks: the next speak replaces the field, which ends this text's playback.
        final Map<Integer, byte[]> audioMap = this.audioMap;
        try {
            // Für lange Texte direkt mit Chunks arbeiten
            if (text.length() > 300) {
                logger.info("Text exceeds safe limit, splitting into chunks: " + text.length() + " characters");
                
                // Teile den Text in kleinere Chunks
                List<String> chunks = splitTextIntoChunks(text, 300);
                int totalChunks = chunks.size();
                logger.info("Text in " + totalChunks + " Chunks aufgeteilt");
                
                // Sofort den ersten Chunk verarbeiten, ohne auf die Verarbeitung aller anderen zu warten
                final String firstChunk = chunks.get(0);
                // Math.min keeps the log preview valid for a first chunk shorter than 20
                // characters.
                logger.info("Verarbeite ersten Chunk sofort: " + firstChunk.substring(0, Math.min(20, firstChunk.length())) + "...");
                
                // Fetched on this thread before anything else starts, so the first clip is queued
                // before later chunks are even requested. A non-200 status throws to the outer
                // catch, and then the remaining chunks are never processed.
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    HttpPost request = new HttpPost(API_URL);
                    request.setHeader("Authorization", "Bearer " + API_KEY);
                    request.setHeader("Content-Type", "application/json");

                    JSONObject json = new JSONObject();
                    json.put("input", firstChunk);
                    json.put("speed", 1.1);
                    json.put("voice", VOICE_MODEL);
                    json.put("model", MODEL_NAME2);

                    String jsonString = json.toString();
                    StringEntity params = new StringEntity(jsonString, StandardCharsets.UTF_8);
                    request.setEntity(params);

                    try (CloseableHttpResponse response = httpClient.execute(request)) {
                        int statusCode = response.getStatusLine().getStatusCode();
                        if (statusCode == 200) {
                            byte[] audioData = EntityUtils.toByteArray(response.getEntity());
                            logger.info("Erster Chunk mit " + audioData.length + " Bytes empfangen, spiele sofort ab");
                            
                            // Spiele den ersten Chunk sofort ab
                            playSound(audioData);
                            
                            // Speichere in der Map
                            audioMap.put(0, audioData);
                        } else {
                            String responseBody = EntityUtils.toString(response.getEntity());
                            throw new HttpResponseException(statusCode, "HTTP-Fehler: " + response.getStatusLine().getReasonPhrase() + "\nResponse Body: " + responseBody);
                        }
                    }
                }
                
                // Starte einen Thread, der die restlichen Chunks sequenziell abspielt
                AtomicInteger processedChunks = new AtomicInteger(1); // Start bei 1, da wir den ersten Chunk bereits verarbeitet haben
                // Polls every 50 ms for the next index and hands chunks to playSound strictly in
                // order, so chunks that arrive out of order still play in sequence. The map
                // identity check is needed because speak resets playbackStopped to false at once,
                // so the flag alone would not end an older text's thread.
                Thread playbackThread = new Thread(() -> {
                    int nextIndexToPlay = 1; // Start bei 1, da wir den ersten Chunk bereits abgespielt haben
                    
                    while (nextIndexToPlay < totalChunks && !playbackStopped) {
                        // Warte, bis der nächste Chunk verfügbar ist
                        while (!audioMap.containsKey(nextIndexToPlay) && !playbackStopped && audioMap == this.audioMap) {
                            try {
                                Thread.sleep(50); // Kurze Pause
                            } catch (InterruptedException e) {
                                // Restores the interrupt status before leaving, so it is not lost.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                        
                        if (playbackStopped || audioMap != this.audioMap) break;
                        
                        // Spiele den Chunk ab
                        byte[] audioData = audioMap.get(nextIndexToPlay);
                        // get can return null if stopPlayback cleared the map after the wait
                        // ended; the index then stays the same, and the next wait sees the stop
                        // flag.
                        if (audioData != null) { // Zusätzliche Sicherheitsprüfung
                            logger.info("Spiele Chunk " + nextIndexToPlay + " von " + totalChunks + " ab");
                            playSound(audioData);
                            nextIndexToPlay++;
                        }
                    }
                    
                    // Logged both on completion and on stop.
                    logger.info("Wiedergabe aller Chunks abgeschlossen");
                });
                playbackThread.start();
                
                // Führe die restliche Verarbeitung parallel aus
                List<CompletableFuture<Void>> futures = new ArrayList<>();
                
                // Verarbeite den Rest der Chunks parallel
                for (int i = 1; i < chunks.size(); i++) {
                    final int index = i;
                    final String chunk = chunks.get(i);
                    
                    // Each chunk uses its own HTTP client, so requests run independently on the
                    // cached pool. A failed chunk is logged and stored empty, so playback skips it.
                    CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
                        try {
                            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                                HttpPost request = new HttpPost(API_URL);
                                request.setHeader("Authorization", "Bearer " + API_KEY);
                                request.setHeader("Content-Type", "application/json");

                                JSONObject json = new JSONObject();
                                json.put("input", chunk);
                                json.put("speed", 1.1);
                                json.put("voice", VOICE_MODEL);
                                json.put("model", MODEL_NAME2);

                                String jsonString = json.toString();
                                StringEntity params = new StringEntity(jsonString, StandardCharsets.UTF_8);
                                request.setEntity(params);

                                try (CloseableHttpResponse response = httpClient.execute(request)) {
                                    int statusCode = response.getStatusLine().getStatusCode();
                                    if (statusCode == 200) {
                                        byte[] audioData = EntityUtils.toByteArray(response.getEntity());
                                        logger.info("Chunk " + index + " mit " + audioData.length + " Bytes empfangen");
                                        
                                        // Speichere für späteren Abruf
                                        audioMap.put(index, audioData);
                                        processedChunks.incrementAndGet();
                                    } else {
                                        String responseBody = EntityUtils.toString(response.getEntity());
                                        throw new HttpResponseException(statusCode, "HTTP-Fehler: " + response.getStatusLine().getReasonPhrase() + "\nResponse Body: " + responseBody);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            logger.severe("Fehler beim Verarbeiten von Chunk " + index + ": " + e.getMessage());
                            e.printStackTrace();
                            audioMap.put(index, new byte[0]);
                        }
                    }, executorService);
                    
                    futures.add(future);
                }
                
                // Warte auf Abschluss aller Prozesse
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
                // Waits until the polling thread has queued its last chunk or stopped; the audio
                // itself may still be playing on the chain after this returns.
                playbackThread.join();
                
            } else {
                // Kurzer Text - normal verarbeiten ohne Chunking
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                    // Short text takes one request and is played through playSound without
                    // touching audioMap.
                    HttpPost request = new HttpPost(API_URL);
                    request.setHeader("Authorization", "Bearer " + API_KEY);
                    request.setHeader("Content-Type", "application/json");

                    JSONObject json = new JSONObject();
                    json.put("input", text);
                    json.put("speed", 1.1);
                    json.put("voice", VOICE_MODEL);
                    json.put("model", MODEL_NAME2);

                    String jsonString = json.toString();
                    StringEntity params = new StringEntity(jsonString, StandardCharsets.UTF_8);
                    request.setEntity(params);

                    try (CloseableHttpResponse response = httpClient.execute(request)) {
                        int statusCode = response.getStatusLine().getStatusCode();
                        if (statusCode == 200) {
                            byte[] audioData = EntityUtils.toByteArray(response.getEntity());
                            logger.info("Einzelner Chunk mit " + audioData.length + " Bytes empfangen, spiele ab...");
                            playSound(audioData);
                        } else {
                            String responseBody = EntityUtils.toString(response.getEntity());
                            throw new HttpResponseException(statusCode, "HTTP-Fehler: " + response.getStatusLine().getReasonPhrase() + "\nResponse Body: " + responseBody);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the caller of speak gets no signal.
            logger.severe("Fehler beim Streaming von TTS: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Verarbeite die Antwort, speichere den Chunk und spiele fällige Chunks ab
    private void handleResponse(CloseableHttpResponse response, int index) throws IOException {
        // Writes into the current audioMap field rather than a captured map. A non-200 status
        // throws with the response body text, which textToSpeech catches, so nothing is stored for
        // that index.
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 200) {
            byte[] audioData = EntityUtils.toByteArray(response.getEntity());
            audioMap.put(index, audioData);
            playIfNeeded(index);
        } else {
            String responseBody = EntityUtils.toString(response.getEntity());
            throw new HttpResponseException(statusCode, "HTTP-Fehler: " + response.getStatusLine().getReasonPhrase() + "\nResponse Body: " + responseBody);
        }
    }

    // Stelle sicher, dass Chunks in der richtigen Reihenfolge abgespielt werden
    private synchronized void playIfNeeded(int index) {
        // Plays the longest run of consecutive stored indices after lastPlayedIndex. Example from
        // -1: chunk 1 arrives first and nothing plays because 0 is missing; when 0 arrives, 0 and
        // then 1 are queued and lastPlayedIndex becomes 1. synchronized keeps two responses from
        // advancing the index at once.
        while (audioMap.containsKey(lastPlayedIndex + 1) && !playbackStopped) {
            lastPlayedIndex++;
            playSound(audioMap.get(lastPlayedIndex));
        }
    }

    // Methode zum Abspielen des Audios
    private synchronized void playSound(byte[] soundData) {
        // synchronized because the polling thread and pool tasks call this concurrently, and each
        // call must read and replace lastPlaybackFuture as one step. The method only queues the
        // clip and returns before it plays.
        try {
            // Hänge die Wiedergabe dieses Chunks an lastPlaybackFuture an
            lastPlaybackFuture = lastPlaybackFuture.thenRunAsync(() -> {
                // Catching here lets the stage complete normally; an exceptionally completed stage
                // would make every later thenRunAsync stage complete exceptionally without
                // running.
                try {
                    logger.info("Spielender Audio-Chunk: " + soundData.length + " bytes");
                    Player player = new Player(new ByteArrayInputStream(soundData));
                    player.play();
                    logger.info("Audio-Chunk-Wiedergabe abgeschlossen");
                } catch (Exception e) {
                    // Spezifische Behandlung für "No line matching interface SourceDataLine"
                    if (e.getMessage() != null && e.getMessage().contains("No line matching interface SourceDataLine")) {
                        logger.warning("Audio-Wiedergabe nicht möglich (keine kompatible Audioquelle): " + e.getMessage());
                        logger.info("Audio wird übersprungen - keine kompatible Audioquelle verfügbar");
                    } else {
                        // Andere Fehler protokollieren
                        logger.warning("Problem bei der Audio-Wiedergabe: " + e.getMessage());
                    }
                }
            }, executorService);
            
        } catch (Exception e) {
            logger.severe("Fehler beim Abspielen des Sounds: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Statische Methode zum Stoppen der Wiedergabe
    public static void stopPlayback() {
        // Before any speak there is no active instance, and nothing happens. Only chunks not yet
        // handed to playSound are affected; clips already on the playback chain still play.
        if (currentActiveInstance != null) {
            currentActiveInstance.playbackStopped = true;
            // Fetch tasks that are still running keep writing into this same map after the clear;
            // speak then swaps in a new map, so those late results are not played for the next
            // text.
            currentActiveInstance.audioMap.clear();
        }
    }
}
