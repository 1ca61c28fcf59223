/*
 * Runs each test in Robolectric's sandbox with two changes. The sandbox class loader leaves
 * org.apache.http to the class path. After every test, the main looper is idled several times
 * before Robolectric tears the test down.
 */
package com.calvidor.goe;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with org.apache.http taken from the class path, where the AWS SDK's httpclient
 * stands before the legacy copy inside android-all, and the main looper idled after each test.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration, so every other instrumentation rule stays as
        // Robolectric sets it and only this package is excluded.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }

    /**
     * Lets the requests a test left in flight land and runs what they queue on the main looper, as
     * a process that lives on would: the app's process-wide state then never keeps a posted value
     * that did not land, and no late answer reaches the next test's app.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // ShadowLooper is loaded through the test method's own class loader because the
            // sandbox holds its own copy of the class, and a static call on the runner's copy
            // would idle a different looper.
            Method idle = bootstrappedMethod.getDeclaringClass().getClassLoader()
                    .loadClass("org.robolectric.shadows.ShadowLooper").getMethod("idleMainLooper");
            // Twenty rounds of an idle followed by a 10 ms sleep give background threads about 200
            // ms to deliver answers, which are then run once they are posted.
            for (int i = 0; i < 20; i++) {
                idle.invoke(null);
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Called only after the draining, so the looper is empty before Robolectric resets the
        // environment.
        super.afterTest(method, bootstrappedMethod);
    }
}
