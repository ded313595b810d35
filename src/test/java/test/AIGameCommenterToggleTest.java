/*
 * Opens a small window with four buttons that change the commenter's enabled flag in different
 * ways: flipping it, calling ensureEnabled, and setting it to true or to false. Unlike the other
 * tests, it takes the instance from getInitializedInstance and does not clear the singleton first.
 * Each button handler logs the flag and the instance before and after its call. It then rebuilds
 * the status label from isEnabled, so the label shows the state the commenter actually reports.
 * Closing the window ends the process.
 */
package test;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import util.ai.commentgeneration.AIGameCommenter;

/**
 * Interactive test for changing the AIGameCommenter's enabled state
 * through its different toggle and setter methods.
 */
public class AIGameCommenterToggleTest {
    
    public static void main(String[] args) {
        try {
            System.out.println("Starting AIGameCommenterToggleTest...");
            
            // Create a simple UI to test the toggle function
            JFrame frame = new JFrame("AI Game Commenter Toggle Test");
            // EXIT_ON_CLOSE makes closing this window end the JVM, which is how the interactive
            // test is stopped.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(600, 300);
            
            JPanel buttonPanel = new JPanel(new FlowLayout());
            
            // Get the initialized AIGameCommenter instance
            AIGameCommenter commenter = AIGameCommenter.getInitializedInstance();
            // All four handlers capture this one reference. Printing its toString in every log
            // line lets the output be matched against the instance that other code reports.
            System.out.println("Initial state: enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
            
            // Create a label to show the current state
            JLabel statusLabel = new JLabel("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
            
            // Create a button to toggle enabled state
            JButton toggleButton = new JButton("Toggle Enabled");
            // Handlers run on the Swing event thread when a button is pressed. Each catches its
            // own exceptions, so a failure is logged and the window stays usable for further
            // presses.
            toggleButton.addActionListener(e -> {
                try {
                    System.out.println("Before toggle: enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    commenter.toggleEnabled();
                    System.out.println("After toggle: enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    // The label is rebuilt from isEnabled after the call rather than from the
                    // expected outcome, so a toggle that did not take effect is visible in the
                    // label.
                    statusLabel.setText("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
                } catch (Exception ex) {
                    System.err.println("Error toggling enabled state: " + ex.getMessage());
                    ex.printStackTrace();
                }
            });
            
            // Create a button to ensure enabled state
            JButton ensureEnabledButton = new JButton("Ensure Enabled");
            ensureEnabledButton.addActionListener(e -> {
                try {
                    System.out.println("Before ensureEnabled: enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    // The returned changed flag is logged beside the resulting state, so its value
                    // can be checked against whether the state actually moved.
                    boolean changed = commenter.ensureEnabled();
                    System.out.println("After ensureEnabled: enabled = " + commenter.isEnabled() + " (changed: " + changed + ", instance: " + commenter + ")");
                    statusLabel.setText("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
                } catch (Exception ex) {
                    System.err.println("Error ensuring enabled state: " + ex.getMessage());
                    ex.printStackTrace();
                }
            });
            
            // Create a button to set enabled state to true
            JButton setEnabledTrueButton = new JButton("Set Enabled (true)");
            setEnabledTrueButton.addActionListener(e -> {
                try {
                    System.out.println("Before setEnabled(true): enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    // Unlike toggle, this button and the false button ask for an absolute state,
                    // so pressing either one repeatedly should leave the label unchanged.
                    commenter.setEnabled(true);
                    System.out.println("After setEnabled(true): enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    statusLabel.setText("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
                } catch (Exception ex) {
                    System.err.println("Error setting enabled state: " + ex.getMessage());
                    ex.printStackTrace();
                }
            });
            
            // Create a button to set enabled state to false
            JButton setEnabledFalseButton = new JButton("Set Enabled (false)");
            setEnabledFalseButton.addActionListener(e -> {
                try {
                    System.out.println("Before setEnabled(false): enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    commenter.setEnabled(false);
                    System.out.println("After setEnabled(false): enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    statusLabel.setText("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
                } catch (Exception ex) {
                    System.err.println("Error setting enabled state: " + ex.getMessage());
                    ex.printStackTrace();
                }
            });
            
            // Add components to the frame
            buttonPanel.add(toggleButton);
            buttonPanel.add(ensureEnabledButton);
            buttonPanel.add(setEnabledTrueButton);
            buttonPanel.add(setEnabledFalseButton);
            
            // The status label goes in the north region and the buttons in the center region of
            // the content pane's BorderLayout.
            frame.getContentPane().add(statusLabel, BorderLayout.NORTH);
            frame.getContentPane().add(buttonPanel, BorderLayout.CENTER);
            
            // The window is shown only after all components are added, so it appears complete.
            // main then returns, and the Swing event thread keeps the program running while the
            // window is open.
            frame.setVisible(true);
            System.out.println("AIGameCommenterToggleTest started");
            
        } catch (Exception e) {
            // Only errors during setup reach this block; errors inside button handlers are caught
            // by the handlers themselves.
            System.err.println("Error in AIGameCommenterToggleTest: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
