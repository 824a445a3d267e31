/*
 * Unlike the stock runner, this one loads these classes once, outside Robolectric's instrumented
 * sandbox.
 */
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host's runner for the app: Robolectric, with org.apache.http taken from the real
 * HttpClient (android-all holds stub copies that break HTTPS), and one AppServer for the JVM.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass(AppRunner.class)
				.doNotAcquireClass(AppServer.class)
				.build();
	}
}
