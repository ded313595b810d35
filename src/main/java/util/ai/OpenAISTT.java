/*
 * Records one spoken utterance from the default microphone on its own thread, sends it to the
 * OpenAI transcription endpoint and puts the returned text into the chat input and submits it. run
 * calls recordAndTranscribe, which reads audio in chunks, keeps only chunks whose
 * calculateRMSLevel exceeds THRESHOLD, and stops after silence following speech, after
 * maxRecordDuration, or when recordingIsAllowed is cleared. The captured bytes are saved as a WAV
 * copy under the home directory, compressed, wrapped as WAV and passed to transcribe. All UI
 * changes go through SwingUtilities.invokeLater so they run on the Swing event thread.
 */
package util.ai;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import util.AudioCompressor;
import util.api.ApiConstants;

import view.Center;
import view.MenuBar;

@SuppressWarnings("resource")
public class OpenAISTT extends Thread {
	private final CloseableHttpClient client = HttpClients.createDefault();
	/**
	 * Read once when the object is built; if the variable is unset, the header sent becomes
	 * "Bearer null".
	 */
	private final String apiKey = System.getenv("OPENAI_TOKEN");
	private final String uri1 = ApiConstants.OPENAI_BASE_URL + "/v1/audio/transcriptions";
	

	private final String APIURI = ApiConstants.OPENAI_BASE_URL + "/v1/audio/transcriptions";

	// Real-Time Einstellungen 
	@Getter
	@Setter
	private static double THRESHOLD = 35.0; 
	/**
	 * With 16-bit mono samples this rate yields 48000 bytes per second of audio.
	 */
	private static int sampleRate = 24000;
    private static int sampleSizeInBits = 16;
    
    @Getter
    @Setter
    int silenceMaxDuration = 800; // Millisekunden
    @Getter
    @Setter
    long maxRecordDuration = 17000L; // Millisekunden

    @Getter
	@Setter	
    private boolean isRecording = false;
	/**
	 * Public and static so other code can stop a running capture loop; nothing here sets it back
	 * to true.
	 */
	public static boolean recordingIsAllowed= true;
    
    /**
     * Treats each byte as a signed value rather than decoding 16-bit samples, and returns the
     * standard deviation of those bytes plus 0.5; for bytes {10, -10} the mean is 0, the mean
     * square is 100 and the result is 10.5. bytesRead must be greater than zero, otherwise the
     * divisions yield NaN.
     */
    public static double calculateRMSLevel(byte[] audioData, int bytesRead) {
        
    	 // Durchschnittswert berechnen
        long lSum = 0;
        for (int i = 0; i < bytesRead; i++) {
            lSum += audioData[i];
        }

        double dAvg = (double)lSum / bytesRead;

        // Quadratsumme berechnen
        double sumMeanSquare = 0d;
        for (int j = 0; j < bytesRead; j++) {
            sumMeanSquare += Math.pow(audioData[j] - dAvg, 2d);
        }

        double averageMeanSquare = sumMeanSquare / bytesRead;
        
        // RMS Level zurückgeben
        return Math.pow(averageMeanSquare, 0.5d)+0.5d;
        
    }

	
    public void recordAndTranscribe() {
    	
      
        // Signed, little-endian, one channel, so each frame is 2 bytes.
        AudioFormat format = new AudioFormat(sampleRate, sampleSizeInBits, 1, true, false);
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
        TargetDataLine line = null;

        try {
        	// Returning here still runs the finally block, which closes nothing but resets the
        	// recording indicator.
        	if (!javax.sound.sampled.AudioSystem.isLineSupported(info)) {
                System.err.println("Line not supported");
                SwingUtilities.invokeLater(() -> {
	                MenuBar.getInstance().setRecording(false);
	                MenuBar.getInstance().removeFtpLed();
	                Center.getInstance().getDokoApiPanel().getInputField().setEnabled(true);
					Center.getInstance().getDokoApiPanel().getInputField().requestFocusInWindow();
					Center.getInstance().userWarnung("Kein Mikrofon gefunden, um Spracheingabe zu verwenden!",  "red");
                });
                return;
            }
            line = (TargetDataLine) AudioSystem.getLine(info);
            line.open(format);
            line.start();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The chunk is the unit of the gate: each read is either kept whole or dropped whole.
            int bufferSize = line.getBufferSize() / 5;
            byte[] buffer = new byte[bufferSize];
            boolean isSpeaking = false;
            long recordStart = System.currentTimeMillis();
            long silenceStartTime = recordStart;
            isRecording = true;

            while (recordingIsAllowed && (System.currentTimeMillis() - recordStart) < maxRecordDuration) {
            
            	int bytesRead = line.read(buffer, 0, buffer.length);
                // Skipping empty reads keeps calculateRMSLevel from dividing by zero.
                if (bytesRead == 0) continue;
                
                double rms = calculateRMSLevel(buffer, bytesRead);
               
                
                // Quiet chunks are never written, so pauses inside speech are cut out and the
                // result holds only loud chunks joined together.
                if (rms > THRESHOLD) {
                	out.write(buffer, 0, bytesRead);
                    isSpeaking = true;
                    silenceStartTime = System.currentTimeMillis(); // reset silence timer
                    
                } else if (isSpeaking && (System.currentTimeMillis() - silenceStartTime) > silenceMaxDuration) {
                	
                    // With the default 800 ms, more than 800 ms without a loud chunk after speech
                    // ends the capture.
                    break; // user stopped talking
                }
            }

            // Convert raw PCM to WAV
            byte[] pcmBytes = out.toByteArray();
            saveAudioBeforeCompression(pcmBytes, format); //für Kontrolle der Aufnahme wird die Aufnahme vor der Komprimierung auf der Festplatte gespeichert
            // The compressed bytes are then wrapped using the original format, so the WAV frame
            // count is derived from that format's frame size.
            byte[] compressedBytes = AudioCompressor.compressAudio(pcmBytes);
            byte[] wavBytes = convertPcmToWav(compressedBytes, format);

            // STT-Call an OpenAI
            transcribe(wavBytes);

        } catch (Exception e) {
            // Failures from capture, saving, compression, the HTTP call or JSON parsing all end up
            // here and re-enable the input field with a warning.
            e.printStackTrace();
            SwingUtilities.invokeLater(() -> {
                Center.getInstance().getDokoApiPanel().getInputField().setEnabled(true);
                Center.getInstance().userWarnung("Spracheingabe fehlgeschlagen: " + e.getMessage(), "red");
            });
        } finally {
            // Runs on every exit path, including the early return and exceptions.
            if (line != null) line.close();
            isRecording = false;
            SwingUtilities.invokeLater(() -> {
                MenuBar.getInstance().setRecording(false);
                MenuBar.getInstance().removeFtpLed();
            });
    		System.out.println(LocalTime.now() + " STT Stopped recording ...");		
		}
    }

    private byte[] convertPcmToWav(byte[] pcmData, AudioFormat format) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The frame count is the byte count divided by the frame size; 48000 bytes at 2 bytes per
        // frame gives 24000 frames, one second at 24 kHz.
        AudioInputStream ais = new AudioInputStream(new java.io.ByteArrayInputStream(pcmData), format, pcmData.length / format.getFrameSize());
        javax.sound.sampled.AudioSystem.write(ais, AudioFileFormat.Type.WAVE, baos);
        return baos.toByteArray();
    }

    private void transcribe(byte[] audioBytes) throws IOException {
        HttpPost post = new HttpPost(APIURI);
        post.setHeader("Authorization", "Bearer " + apiKey);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The part is named "file" with a .wav file name and audio/wav content type, as a
        // multipart upload.
        builder.addBinaryBody("file", audioBytes, ContentType.create("audio/wav"), "audio.wav");
        builder.addTextBody("model", "gpt-4o-mini-transcribe", ContentType.TEXT_PLAIN);
        // Fixes the transcription language to German.
        builder.addTextBody("language","de", ContentType.TEXT_PLAIN);

        post.setEntity(builder.build());

        // getString throws if the response has no "text" field. The chat input is then left
        // unchanged. The client serves this one utterance and is closed with the response.
        try (client; CloseableHttpResponse response = client.execute(post)) {
            String responseBody = EntityUtils.toString(response.getEntity());
            System.out.println(LocalTime.now() + " STT Transcription: " + responseBody);
            JSONObject json = new JSONObject(responseBody); 
            String textToChatInputfield = json.getString("text");
			
			// The check is case-insensitive because the text is lowercased first; any match
			// replaces the whole transcript with a fixed message.
			if (textToChatInputfield.toLowerCase().contains("amara.org")) {			
				System.out.println(" OpenAISTT:  Amara.org gefunden!");
				textToChatInputfield = "Oops, kein Input für den Chat?";
			}
			// Panel Inputfield setzen und Request senden:
			String finalText = textToChatInputfield;
	        SwingUtilities.invokeLater(() -> {
                Center.getInstance().getDokoApiPanel().getInputField().setText(finalText);
                Center.getInstance().getDokoApiClientLogic().sendUserRequest(finalText);
            });
        }
    }

	private void saveAudioBeforeCompression(byte[] audioData, AudioFormat format) throws IOException {
		String userDir = System.getProperty("user.home");
		Path directoryPath = Paths.get(userDir, "gamestats", "Audiofiles");

		Files.createDirectories(directoryPath); // Erstellt das gesamte Verzeichnis, wenn es nicht existiert
		// The millisecond timestamp keeps each saved file name distinct across recordings.
		Path filePath = Paths.get(directoryPath.toString(), "raw_audio_"+System.currentTimeMillis()+".wav");
		System.out.println("OpenAISTT: Saving audio file: " + filePath.toString());

		byte[] wavBytes = convertPcmToWav(audioData, format);
		Files.write(filePath, wavBytes, StandardOpenOption.CREATE);
	}

    
    /**
     * Catches anything that escapes recordAndTranscribe so the thread ends with only a printed
     * stack trace.
     */
    public void run() {

    	try {
			recordAndTranscribe();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
