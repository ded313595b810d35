/*
 * Checks the network-info singleton against whatever machine runs the tests, so the tests assert
 * only the shape of each value and never a concrete host, address or device. Each test calls
 * getInstance and then one accessor. Host name and IP must always be present. A null MAC or device
 * name is accepted, and only a non-null value is checked. getNetworkInfo only has to finish
 * without an exception.
 */
package test.java.util;

import org.junit.Assert;
import org.junit.Test;

import util.NetworkUtil;

public class NetworkUtilTest {

    @Test
    public void testGetInstance() {
        // Act & Assert
        NetworkUtil instance1 = NetworkUtil.getInstance();
        Assert.assertNotNull("Instance should not be null", instance1);

        NetworkUtil instance2 = NetworkUtil.getInstance();
        // assertSame compares references, not equals, so two calls must hand back the very same
        // object.
        Assert.assertSame("Instances should be the same (singleton)", instance1, instance2);
    }

    @Test
    public void testGetOwnerHostName() {
        // Arrange
        NetworkUtil networkUtil = NetworkUtil.getInstance();

        // Act
        String hostName = networkUtil.getOwnerHostName();

        // Assert
        Assert.assertNotNull("Host name should not be null", hostName);
        // Trimming first makes a name of only spaces fail as well.
        Assert.assertFalse("Host name should not be empty", hostName.trim().isEmpty());
    }

    @Test
    public void testGetOwnerIp() {
        // Arrange
        NetworkUtil networkUtil = NetworkUtil.getInstance();

        // Act
        String ip = networkUtil.getOwnerIp();

        // Assert
        Assert.assertNotNull("IP should not be null", ip);
        // Check for a valid IPv4 or IPv6 address
        boolean isIPv4 = ip.matches("^\\d+\\.\\d+\\.\\d+\\.\\d+$");
        boolean isIPv6 = ip.contains(":");
        // Without a private IPv4 address on this machine the documented default "localhost" stays.
        boolean isDefault = ip.equals("localhost");
        Assert.assertTrue("IP should be a valid IPv4 or IPv6 address or localhost", isIPv4 || isIPv6 || isDefault);
    }

    /**
     * A null MAC skips the check. A non-null one must be six lowercase hex pairs joined by colons,
     * so uppercase or dash-separated forms fail.
     */
    @Test
    public void testGetOwnerMac() {
        // Arrange
        NetworkUtil networkUtil = NetworkUtil.getInstance();

        // Act
        String mac = networkUtil.getOwnerMac();

        // Assert
        if (mac != null) {
            // MAC address should look like xx:xx:xx:xx:xx:xx
            Assert.assertTrue("MAC should match expected format", mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        }
    }

    @Test
    public void testGetOwnerNetworkDeviceName() {
        // Arrange
        NetworkUtil networkUtil = NetworkUtil.getInstance();

        // Act
        String deviceName = networkUtil.getOwnerNetworkDeviceName();

        // Assert
        if (deviceName != null) {
            // Only a non-null name that is blank after trimming fails the test.
            Assert.assertFalse("Device name should not be empty", deviceName.trim().isEmpty());
        }
    }

    @Test
    public void testGetNetworkInfoDoesNotThrow() {
        // Arrange
        NetworkUtil networkUtil = NetworkUtil.getInstance();

        // Act & Assert
        try {
            // The return value is ignored, and only a thrown Exception counts; an Error is not
            // caught and fails the test through JUnit instead.
            networkUtil.getNetworkInfo();
        } catch (Exception e) {
            Assert.fail("getNetworkInfo should not throw an exception, but threw: " + e.getMessage());
        }
    }
}
