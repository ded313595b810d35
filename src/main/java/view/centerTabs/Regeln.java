/*
 * Builds one shared panel that shows the game rules. The instance is created when the class loads,
 * so getInstance only returns it. Construction reads a text resource through FileAction into a
 * word-wrapping text area and places it on a white panel.
 */
package view.centerTabs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import model.FileAction;

/**
 * Panel to show Rules.
 */
public final class Regeln extends JPanel
{	
	static final long serialVersionUID = 43434345L;
	private static final Regeln INSTANCE = new Regeln();
	private JTextArea textRegeln;
	private String fileNameRegeln = "/resources/regeln/spielregeln.txt";
	private BufferedReader textReader;

	/* Constructor */
	private Regeln()
	{
		init();
	}
	
	public static synchronized Regeln getInstance()
	{
		return INSTANCE;
	}

	private void init()
	{
		/* determine screen dimensions to set size of text area */
		Integer breite = Toolkit.getDefaultToolkit().getScreenSize().width; 
		// The column count is the screen width divided by 13, so 1920 pixels gives 147 columns and
		// the text area's width follows the display.
		textRegeln = new JTextArea(10, breite/13);
		
		/* get rules */
		textReader = null;		
		textReader = FileAction.getInstance().getFileByName(fileNameRegeln);	
		
		try {
			// Replaces the area's text with the reader's content, passing the resource path as its
			// description.
			textRegeln.read(textReader, fileNameRegeln);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs whether reading succeeded or failed, so the reader is closed in both cases.
				textReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		textRegeln.setFont(new Font("Serif", Font.ITALIC, 16));
		textRegeln.setLineWrap(true);
		textRegeln.setWrapStyleWord(true);
		textRegeln.setBackground(Color.WHITE);
		
		this.add(textRegeln);
		this.setBackground(Color.WHITE);
	}
}
