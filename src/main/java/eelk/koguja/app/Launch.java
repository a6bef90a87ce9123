/*
 * Starts the desktop client: main configures Log4j, reads version data from the classpath
 * manifests, tightens the JDK's TLS and certificate-path algorithm limits, then fills missing
 * system properties from the preference store or built-in defaults. Those properties drive the
 * rest of startup: koguja.env decides whether properties are dumped or the debug appender is
 * dropped, and key.store, trust.store and store.pass feed setSSLFactories, which installs a
 * process-wide default SSLContext. After onStartUp loads the connection settings and resources,
 * the main dialog opens on the thread that entered main, and when it returns shutDown saves
 * preferences before the JVM exits.
 */
package eelk.koguja.app;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.preference.preference.MConnection;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.util.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.eclipse.swt.widgets.Display;

public final class Launch {
	/**
	 * Assigned only by configureLogger; getKeyStream and the other helpers log through it, so
	 * configureLogger must run before any of them or they throw NullPointerException.
	 */
	public static Logger logger;

	/**
	 * Looks up the store resource by the given name, with a leading slash added
	 * and with the first character dropped, through this class and the context
	 * class loader.
	 */
	static private InputStream getKeyStream(String is_StoreName) {
		InputStream inputStream = null;
		String n = is_StoreName;
		// First round uses the name as given: Class.getResourceAsStream resolves a name without a
		// leading slash relative to this class's package, while the context class loader resolves
		// it from the classpath root.
		inputStream = Launch.class.getResourceAsStream(n);
		if (inputStream == null) {
			inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(n);
		}
		if (inputStream == null) {
			// Second round prepends a slash, which makes the class lookup absolute; for example
			// eelk/koguja/cert/ca.pkcs12 becomes /eelk/koguja/cert/ca.pkcs12.
			n = "/" + is_StoreName;
			inputStream = Launch.class.getResourceAsStream(n);
		}
		if (inputStream == null) {
			inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(n);
		}
		if (inputStream == null) {
			// Third round drops the first character, covering a name that arrived with its own
			// leading slash.
			n = is_StoreName.substring(1);
			inputStream = Launch.class.getResourceAsStream(n);
		}
		if (inputStream == null) {
			inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(n);
		}
		// Returns null when every attempt fails; the log then shows only the last name tried.
		if (inputStream == null) {
			logger.error("Keystore source not found: " + n);
		}
		else {
			logger.debug("Found keystore source: " + n);
		}
		return inputStream;
	}

	/**
	 * Loads keys both trustStore and keyStore
	 *
	 * @param is_KeyStoreName
	 * @param is_KeyStorePassword
	 * @return
	 * @throws CertificateException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 */
	static private KeyStore loadKeyStore(
			String is_KeyStoreName, String is_KeyStorePassword) throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
		InputStream lis = null;
		KeyStore lks = null;
		String lc_KeyStoreType = null;
		String lc_SecondKeyStoreType = null;
		try {
			lis = getKeyStream(is_KeyStoreName);
			// resolve keystore implementation from the file extension, 'p*' means PKCS12
			lc_KeyStoreType = is_KeyStoreName.substring(is_KeyStoreName.lastIndexOf(".") + 1);
			// For ca.pkcs12 the extension is pkcs12, which starts with p, so PKCS12 is used; for
			// store.jks it is jks and the JVM default type is used; a name without a dot gives the
			// whole name as the extension, because lastIndexOf returns -1.
			lc_KeyStoreType = ((lc_KeyStoreType == null || "".equals(lc_KeyStoreType) || !lc_KeyStoreType
					.startsWith("p")) ? KeyStore.getDefaultType() : "PKCS12");
			lks = KeyStore.getInstance(lc_KeyStoreType);
			/** Load this stuff into our KeyStore */
			lks.load(lis, is_KeyStorePassword.toCharArray());
		}
		catch (Exception e) {
			// Only a failure whose message contains NoSuchAlgorithm after its first character
			// triggers the JKS retry; any other exception is not rethrown, and lks is returned as
			// it stood, possibly null or not loaded.
			if (e.getMessage().indexOf("NoSuchAlgorithm") > 0) {
				lc_SecondKeyStoreType = "jks";
				// The retry name runs from the second character through the last dot, plus jks:
				// /cert/ca.pkcs12 becomes cert/ca.jks, which getKeyStream then tries in its usual
				// variants.
				lis = getKeyStream(is_KeyStoreName.substring(1, is_KeyStoreName.lastIndexOf(".") + 1)
						+ lc_SecondKeyStoreType);
				lks = KeyStore.getInstance("JKS");
				lks.load(lis, is_KeyStorePassword.toCharArray());
			}
		}
		finally {
			// Closes whichever stream lis holds last, whether loading succeeded or failed.
			if (lis != null) {
				lis.close();
			}
		}
		return lks;
	}

	/**
	 * Sets the keystores for use by the SSLFactory
	 *
	 * @param is_KeyStoreName
	 *            the key store name
	 * @param is_KeyStorePassword
	 *            the key store password
	 */
	static private void setSSLFactories(
			String is_KeyStoreName, String is_KeyStorePassword, String is_TrustStoreName) {
		try {
			// Create a new URL so that the CL can load a resource from the
			// working dir
			URL[] urlClassPath = { new File("").toURI().toURL() };
			URLClassLoader loader = new URLClassLoader(urlClassPath,
					Thread.currentThread().getContextClassLoader());
			// With this loader as the context loader, the context-loader lookups in getKeyStream
			// also search the current working directory, so a store file placed there can be
			// found.
			Thread.currentThread().setContextClassLoader(loader);
			// KeyStore loading
			KeyStore loadedKeyStore = loadKeyStore(is_KeyStoreName, is_KeyStorePassword);
			// Set up key manager factory to use our key store
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The same password that opened the store also unlocks its private keys.
			keyManagerFactory.init(loadedKeyStore, is_KeyStorePassword.toCharArray());
			// TrustStore loading
			KeyStore loadedtrustStore = loadKeyStore(is_TrustStoreName, is_KeyStorePassword);
			// Set up trust manager factory to use our trust store
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(loadedtrustStore);

			// Ready to initiate the SSLContext and set the factories...
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManagerFactory.getKeyManagers(),
					trustManagerFactory.getTrustManagers(), new SecureRandom());
			// Becomes the JVM-wide default, so later TLS connections that use
			// SSLContext.getDefault present this key and trust these certificates.
			SSLContext.setDefault(sslContext);
		}
		catch (Exception e) {
			// Any failure only prints the stack trace; startup continues, and if setDefault was
			// not reached the JVM's own default SSLContext remains.
			e.printStackTrace();
		}
	}

	/**
	 * Sets a system property only when it is absent, such as when not given with -D; a non-empty
	 * preference value wins over defaultVal, and the preference store is consulted only for a
	 * missing property.
	 */
	private static void initProp(String param_name, String defaultVal) {
		Properties prop = System.getProperties();
		if (prop.getProperty(param_name) == null) {
			IPreferenceStore ps = Preferences.getStore();
			if (ps.contains(param_name) && ps.getString(param_name).length() > 0) {
				prop.put(param_name, ps.getString(param_name));
			}
			else {
				prop.put(param_name, defaultVal);
			}
			System.setProperties(prop);
		}
	}

	private static void printProps(Properties prop) {
		Set<String> keys = prop.stringPropertyNames();
		logger.debug("System Properties Explained: {");
		for (String key : keys) {
			// The store.pass value is replaced by asterisks so the password never reaches the log.
			String value = "store.pass".equals(key) ? "****" : prop.getProperty(key);
			logger.debug("key:'" + key +
					"',value: " + value);
		}
		logger.debug("}");
	}

	/**
	 * Normalises os.arch to aarch64, x86_64 or x86: any value containing 64 counts as 64-bit and
	 * is then split on aarch; amd64 gives x86_64, aarch64 gives aarch64, i386 gives x86.
	 */
	private static String getArch() {
		String archJvm = System.getProperty("os.arch").toLowerCase();
		String os_arch;
		if (archJvm.contains("64")) {
			if (archJvm.contains("aarch")) {
				os_arch = "aarch64";
			}
			else {
				os_arch = "x86_64";
			}
		}
		else {
			os_arch = "x86";
		}
		return os_arch;
	}

	/**
	 * Takes Implementation-Version and Build-Timestamp from the first classpath manifest whose
	 * Application-Name is koguja; if none matches, the Configuration fields are left unchanged and
	 * main falls back to system properties.
	 */
	private static void getManifestMeta() {
		try {
			Enumeration<URL> resources = Launch.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				Manifest manifest = new Manifest(resources.nextElement().openStream());
				Attributes attributes = manifest.getMainAttributes();
				if (!attributes.isEmpty()) {
					String appName = attributes.getValue("Application-Name");
					if ((appName != null) && appName.equals("koguja")) {
						Configuration.mainVersion = attributes.getValue("Implementation-Version");
						Configuration.buildTime = attributes.getValue("Build-Timestamp");
						break;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: logging is configured before anything logs, the security properties are set
	 * before setSSLFactories builds a context, and initProp fills the properties before they are
	 * read back below.
	 */
	public static void main(final String[] args) {
		configureLogger();
		getManifestMeta();
		// Disables legacy protocols, ciphers and short keys for TLS and certificate paths; these
		// take effect for the SSLContext created later in setSSLFactories.
		Security.setProperty("jdk.tls.disabledAlgorithms",
				"SSLv3, RC4, DH keySize < 1024, EC keySize < 224, DES40_CBC, RC4_40, 3DES_EDE_CBC");
		Security.setProperty("jdk.certpath.disabledAlgorithms",
				"MD2, SHA1 jdkCA & usage TLSServer, RSA keySize < 1024, DSA keySize < 1024, EC keySize < 224");
		System.setProperty("server.ssl.key-store-type", "PKCS12");
		// Each initProp keeps a command-line value, else a non-empty preference value, else the
		// default shown here.
		initProp("key.store", "eelk/koguja/cert/ca.pkcs12");
		initProp("trust.store", "eelk/koguja/cert/ca.pkcs12");
		initProp("store.pass", "<store-password>");
		initProp("user.language", "et");
		initProp("user.country", "EE");
		initProp("koguja.env", "prod");

		Properties prop = System.getProperties();
		String runEnv = prop.getProperty("koguja.env");
		// Outside prod every property is dumped at debug level; in prod nothing is dumped.
		if (!"prod".equals(runEnv)) {
			printProps(prop);
		}
		else {
			if (prop.getProperty("koguja.debug") == null) { // removes the debug appender in production unless koguja.debug is set
				LoggerContext context = LoggerContext.getContext(false);
				org.apache.logging.log4j.core.config.Configuration cfg = context.getConfiguration();
				// getLoggerConfig returns the nearest configured logger for this name, possibly a
				// parent such as the root, so removing the appender affects every logger sharing
				// that config.
				LoggerConfig lcfg = cfg.getLoggerConfig(logger.getName());
				lcfg.removeAppender("debug");
				context.updateLoggers();
			}
		}

		// fall back to system properties when the manifest did not provide the values
		if (Configuration.mainVersion == null || Configuration.mainVersion.equals("null")) {
			Configuration.mainVersion = prop.getProperty("koguja.version");
		}
		if (Configuration.buildTime == null || Configuration.buildTime.equals("null")) {
			Configuration.buildTime = prop.getProperty("koguja.buildtime");
		}

		logger.info("Application started");
		Configuration.setEnvStr(runEnv);

		// log system properties
		Locale l = Locale.getDefault();
		String lang = l.getDisplayLanguage();
		String country = l.getDisplayCountry();
		String os_name = prop.getProperty("os.name");
		String os_arch = getArch();
		String os_version = prop.getProperty("os.version");
		String java_vendor = prop.getProperty("java.vendor");
		String java_version = prop.getProperty("java.version");

		// getArch yields x86 as its only value without 64, which ends the program with an error
		// dialog and exit status 1 before SSL or the UI are set up.
		if (!os_arch.contains("64")) {
			 JOptionPane.showMessageDialog(null, "Java 32bit arhitektuur(" + os_arch + ") ei ei ole enam toetatud, palun kasutage 64bit Javat.", "Viga", JOptionPane.ERROR_MESSAGE);
			 System.exit(1);
		}
		logger.info("Koguja version: " + Configuration.mainVersion);
		logger.info("Koguja build time: " + Configuration.buildTime);
		logger.info("OS: " + os_name + " " + os_arch + " " + os_version);
		logger.info("Java: " + java_vendor + " " + java_version + " " + prop.getProperty("java.home"));
		logger.info("User: " + prop.getProperty("user.name") + " " + prop.getProperty("user.home"));
		logger.info("App Started from: " + prop.getProperty("user.dir"));
		logger.info("User Locale: " + prop.getProperty("user.language") + "_" + prop.getProperty("user.country"));
		logger.info("System Locale: " + lang + "_" + country + " " + prop.getProperty("file.encoding"));
		logger.info("Mode: " + runEnv);

		// set default security keys
		setSSLFactories(prop.getProperty("key.store"), prop.getProperty("store.pass"),
				prop.getProperty("trust.store"));
		// onStartUp returns false when resources fail to load; main then ends without opening the
		// window.
		if (!onStartUp(args)) {
			return;
		}
		
		// run is called directly, not through a Thread, so the dialog opens on the thread that
		// entered main.
		Runnable r =new Runnable() {
			@Override
			public void run() {
				try {
					// The debug line appears only in environments whose id is above that of PROD.
					if (Configuration.env.getId() > Session.RunEnv.PROD.getId()) {
						logger.debug("Run koguja main thread");
					}
					Display.setAppName("Koguja");
					DlgMain.instance().open();
					// Once open returns, shutDown saves preferences and the JVM exits with status
					// 0; any Throwable is wrapped in a RuntimeException and rethrown.
					shutDown();
					System.exit(0);
				}
				catch (Throwable t) {
					throw new RuntimeException(t);
				}
			}
		};
		r.run();
	}

	private static boolean loadArgs(String[] args) {
		return true;
	}

	private static void configureLogger() {
		String cfgxml = "eelk/koguja/conf/log4j2.xml";
		// The property is set before the first LogManager call in main, so Log4j reads this
		// configuration file when it initialises, unless another file was given on the command
		// line or in preferences.
		initProp("log4j.configurationFile", cfgxml);
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		org.apache.logging.log4j.core.config.Configuration cfg = context.getConfiguration();
		logger = LogManager.getLogger(Launch.class);
		logger.debug("Logger configuration resolved name: " + cfg.getName());
	}

	/**
	 * Runs the shutdown routines and disposes the current display. For complete
	 * shutting down use System.exit(0) also
	 *
	 */
	public static void shutDown() {
		logger.debug("Application shutdown requested");
		// When onShutDown returns false the display is left as it is.
		if (onShutDown()) {
			logger.info("Application shuts down");
			try {
				// Display.getCurrent returns null off the UI thread; the exception that follows,
				// like any failure while disposing, is ignored.
				Display.getCurrent().dispose();
			}
			catch (Exception e) {
			}
		}
		else
			logger.debug("Application shutdown refused");
	}

	protected static boolean onStartUp(String[] args) {
		DomConnectionConfiguration cfg = Configuration.connectionConfiguration;

		// Both calls receive the same shared connection configuration, loaded first and then
		// initialised.
		MConnection.instance().load(cfg);
		MConnection.instance().init(cfg);
		
		if (!Resources.loadResources()) {
			return false;
		}
		return true;
	}

	protected static boolean onShutDown() {
		// Search preferences are written into the preference store before Preferences.save
		// persists it; the method always returns true, so shutDown always proceeds to dispose the
		// display.
		DlgMain.instance().getVMain().getSearchComposite().storeSearchPrefs();
		Preferences.save();
		return true;
	}
}
