package test.java.view;

import java.awt.TextField;

import org.junit.Assert;
import org.junit.Test;

import view.Footer;

public class FooterTest {

	@Test
	public void testSingletonInstance() {
		Footer f1 = Footer.getInstance();
		Footer f2 = Footer.getInstance();
		Assert.assertSame(f1, f2);
	}

	@Test
	public void testFooterInitialization() {
		Footer footer = Footer.getInstance();
		// Das erste Kind im Footer ist das TextField
		TextField textField = (TextField) footer.getComponent(0);
		Assert.assertEquals("Copyright by Jane Roe", textField.getText());
	}
}
