package test.java.util;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

import util.Md5Hash;

/**
 * This class uses JUnit 5, unlike the JUnit 4 classes beside it, so the assertion message goes
 * last.
 */
public class Md5HashTest {

    @Test
    public void testMakeMD5() {
        String input = "test";
        // The expected digest starts with 0, so this also checks that the hex text keeps leading
        // zeros and is lowercase.
        String expectedOutput = "098f6bcd4621d373cade4e832627b4f6";
        String output = Md5Hash.makeMD5(input);
        Assertions.assertEquals(expectedOutput, output, "Expected MD5 hash does not match the output");
    }

    @Test
    public void testEmptyString() {
        String input = "";
        // This is the standard MD5 digest of zero bytes, so empty input must be hashed, not
        // rejected.
        String expectedOutput = "d41d8cd98f00b204e9800998ecf8427e";
        String output = Md5Hash.makeMD5(input);
        Assertions.assertEquals(expectedOutput, output, "MD5 hash for empty string is incorrect");
    }

    @Test
    public void testNullInput() {
        // Null must surface as NullPointerException; a null guard that returns a value would break
        // this.
        Assertions.assertThrows(NullPointerException.class, () -> Md5Hash.makeMD5(null), "Expected NullPointerException when input is null");
    }

    @Test
    public void testConsistency() {
        String input = "consistent";
        String hash1 = Md5Hash.makeMD5(input);
        String hash2 = Md5Hash.makeMD5(input);
        Assertions.assertEquals(hash1, hash2, "MD5 hash should be consistent for the same input");
    }

    @Test
    public void testDifferentInputs() {
        String input1 = "test";
        // This differs from "test" only in case, so any case folding before hashing fails here.
        String input2 = "Test";
        String hash1 = Md5Hash.makeMD5(input1);
        String hash2 = Md5Hash.makeMD5(input2);
        Assertions.assertNotEquals(hash1, hash2, "Different inputs should produce different MD5 hashes");
    }

    @Disabled
    @Test
    public void testLeadingTrailingSpaces() {
        String input = " test ";
        String expectedOutput = "c3b9b27e907c23c5a6fa00d1fa50d7a8";
        String output = Md5Hash.makeMD5(input);
        Assertions.assertEquals(expectedOutput, output, "MD5 hash for input with leading and trailing spaces is incorrect");
    }

}
