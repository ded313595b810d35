package test.java.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Assert;
import org.junit.Test;

import util.VoiceSpielErfassung;

/**
 * Private members are reached by reflection under their exact names. Renaming init or any field
 * throws NoSuchMethodException or NoSuchFieldException, which the catch blocks report as failures.
 */
public class VoiceSpielErfassungTest {
	/**
	 * Test that the voiceSpielErfassung method executes without throwing exceptions.
	 */
	@Test
	public void testVoiceSpielErfassungExecution() {
		final VoiceSpielErfassung vs = new VoiceSpielErfassung();

		try {
			vs.voiceSpielErfassung();
			// If no exception is thrown, the test passes
		} catch (final Exception e) {
			// Only Exception is caught, so Errors such as AssertionError propagate unchanged.
			Assert.fail("voiceSpielErfassung() threw an exception: " + e.getMessage());
		}
	}

	/**
	 * Test that the init() method properly initializes all fields to their default values.
	 */
	@Test
	public void testInitMethodSetsDefaults() {
		final VoiceSpielErfassung vs = new VoiceSpielErfassung();

		try {
			// Access the init() method using reflection
			final Method initMethod = VoiceSpielErfassung.class.getDeclaredMethod("init");
			// getDeclaredMethod finds non-public methods, but calling one still needs
			// setAccessible.
			initMethod.setAccessible(true);
			// invoke wraps anything init throws in InvocationTargetException, whose message may be
			// null in the failure text.
			initMethod.invoke(vs);

			// Access the fields using reflection
			final Field spielnummerField = VoiceSpielErfassung.class.getDeclaredField("Spielnummer");
			final Field spieltypField = VoiceSpielErfassung.class.getDeclaredField("Spieltyp");
			final Field spieler1Field = VoiceSpielErfassung.class.getDeclaredField("Spieler1");
			final Field spieler2Field = VoiceSpielErfassung.class.getDeclaredField("Spieler2");
			final Field spielerwertField = VoiceSpielErfassung.class.getDeclaredField("Spielerwert");
			final Field boeckeField = VoiceSpielErfassung.class.getDeclaredField("Boecke");

			spielnummerField.setAccessible(true);
			spieltypField.setAccessible(true);
			spieler1Field.setAccessible(true);
			spieler2Field.setAccessible(true);
			spielerwertField.setAccessible(true);
			boeckeField.setAccessible(true);

			// Verify the default values
			Assert.assertEquals("1", spielnummerField.get(vs));
			Assert.assertEquals("normal", spieltypField.get(vs));
			Assert.assertEquals("", spieler1Field.get(vs));
			Assert.assertEquals("", spieler2Field.get(vs));
			Assert.assertEquals("", spielerwertField.get(vs));
			Assert.assertEquals("", boeckeField.get(vs));

		} catch (final Exception e) {
			Assert.fail("init() method test failed: " + e.getMessage());
		}
	}

	/**
	 * Test that multiple invocations of voiceSpielErfassung() do not cause issues.
	 */
	@Test
	public void testMultipleVoiceSpielErfassungCalls() {
		final VoiceSpielErfassung vs = new VoiceSpielErfassung();

		try {
			vs.voiceSpielErfassung();
			// A second call on the same instance checks that state left by the first does not make
			// it throw.
			vs.voiceSpielErfassung();
			// If no exceptions are thrown, the test passes
		} catch (final Exception e) {
			Assert.fail("Multiple calls to voiceSpielErfassung() caused an exception: " + e.getMessage());
		}
	}

	/**
	 * Test that Spielnummer is empty before init() has been called.
	 */
	@Test
	public void testDefaultStateWithoutInit() {
		final VoiceSpielErfassung vs = new VoiceSpielErfassung();

		// Use reflection to access the Spielnummer field without invoking init()
		try {
			// Before init, Spielnummer must be an empty string, not null, because assertEquals("",
			// null) fails.
			final Field spielnummerField = VoiceSpielErfassung.class.getDeclaredField("Spielnummer");
			spielnummerField.setAccessible(true);
			// By default, if init() is not called, Spielnummer should be empty
			Assert.assertEquals("", spielnummerField.get(vs));
		} catch (final Exception e) {
			Assert.fail("Accessing fields without init() failed: " + e.getMessage());
		}
	}
}
