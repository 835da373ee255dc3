/*
 * A Robolectric runner that makes the test app start the way Android does, with the manifest's
 * content providers installed before the application's onCreate.
 */
package com.allevan.android.goevent;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host, starting it as Android does: the content providers of the
 * manifest (Firebase's init provider among them) are installed before GoeventApplication.onCreate.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void configureSandbox(Sandbox sandbox, FrameworkMethod method) {
        super.configureSandbox(sandbox, method);
        // The cast assumes Robolectric's sandbox is an AndroidSandbox.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        try {
            // The setter is looked up by reflection on the runtime class of the environment. If it
            // is missing or cannot be called, the IllegalStateException stops the sandbox setup
            // instead of letting the test run without providers.
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
