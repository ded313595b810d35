package test.java.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

import util.ai.commentgeneration.CommentEntry;

/**
 * Unit Tests für die CommentEntry Klasse der AIGameCommenter Komponente.
 * Diese Klasse testet die Struktur und Funktionalität der CommentEntry-Klasse,
 * die für die Speicherung und Darstellung von Kommentaren im AI GameCommenter Plugin verwendet wird.
 * 
 * Tests in dieser Klasse decken ab:
 * - Erstellung von CommentEntry-Objekten
 * - Speicherung von Kommentartext und Zeitstempel
 * - Serialisierbarkeit der CommentEntry-Objekte
 * - Formatierung der toString()-Methode
 * 
 */
public class AIGameCommenterCommentEntryTest {

    /**
     * Tests the creation of CommentEntry objects.
     * This test checks if:
     * - A CommentEntry can be created with a comment text and timestamp
     * - The CommentEntry is not null
     * - The comment text and timestamp are correctly stored
     * 
     */
    @Test
    public void testCommentEntryCreation() {
        // Arrange
        String testComment = "Test comment";
        Date testDate = new Date();
        
        // Act
        CommentEntry entry = new CommentEntry(testComment, testDate);
        
        // Assert
        Assert.assertNotNull("CommentEntry should not be null", entry);
        Assert.assertEquals("CommentEntry should store the comment", testComment, entry.getComment());
        // Date equality compares millisecond values, so the getter must return a Date holding
        // exactly this instant.
        Assert.assertEquals("CommentEntry should store the timestamp", testDate, entry.getTimestamp());
    }

    /**
     * Tests the toString method of CommentEntry objects.
     * This test checks if:
     * - The toString method returns a non-null string
     * - The string contains the timestamp and comment text
     * - The string is formatted correctly
     * 
     */
    @Test
    public void testCommentEntryToString() {
        // Arrange
        String testComment = "Test comment";
        Date testDate = new Date();
        CommentEntry entry = new CommentEntry(testComment, testDate);
        
        // Act
        String toString = entry.toString();
        
        // Assert
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // This pattern must match the one toString uses. It stops at whole seconds, so
        // milliseconds never appear in the text and the two strings can still match.
        String expectedDateFormat = sdf.format(testDate);
        
        Assert.assertNotNull("toString should not return null", toString);
        Assert.assertTrue("toString should include the timestamp", 
                         toString.contains(expectedDateFormat));
        Assert.assertTrue("toString should include the comment", 
                         toString.contains(testComment));
        Assert.assertTrue("toString should start with [", 
                         toString.startsWith("["));
        // The comment has to follow the closing bracket and a single space directly, which gives
        // the form "[timestamp] comment".
        Assert.assertTrue("toString should have the correct format", 
                         toString.contains("] " + testComment));
    }

    /**
     * Tests the serialization of CommentEntry objects.
     * This test checks if:
     * - The CommentEntry implements the Serializable interface
     * 
     */
    @Test
    public void testCommentEntrySerialization() {
        // Arrange
        String testComment = "Test comment";
        Date testDate = new Date();
        // Only the interface is checked here; no object is written out or read back.
        CommentEntry entry = new CommentEntry(testComment, testDate);
        
        // Assert
        Assert.assertTrue("CommentEntry should be serializable", 
                         entry instanceof Serializable);
    }
}
