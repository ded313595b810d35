/*
 * Holds one eagerly created instance and a static subject text prefixed with the system user name.
 */
package util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendEmailUsingGMailSMTP {
	static Logger logger = null;
	private static String subject = System.getProperty("user.name") + 
			 " --> ingenious gameStats by KLM";
	
	/**
	 * Declared after logger, so the constructor's assignment runs after logger's null initializer
	 * during class loading.
	 */
	private static SendEmailUsingGMailSMTP instance = new SendEmailUsingGMailSMTP();
	
	/**
	 * Prepares the logger.
	 */
	private SendEmailUsingGMailSMTP() {
		logger = LoggerFactory.getLogger("GAMESTATS");
	}
	/**
	 * Returns the single instance.
	 */
	public static SendEmailUsingGMailSMTP getInstance() {
		return instance;}


}
