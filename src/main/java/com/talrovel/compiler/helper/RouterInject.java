package com.talrovel.compiler.helper;

import android.util.Log;

import com.talrovel.annotation.router.annotation.RegisterRouter;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table: "module/path" of each registered activity to its class name.
 */
public class RouterInject {
    private static final Map<String, String> ROUTES = new HashMap<>();

    /** Registers the class under its @RegisterRouter route, or under its simple name when it has none. */
    public static void inject(String className) {
        String route = className.substring(className.lastIndexOf('.') + 1);
        try {
            RegisterRouter router = Class.forName(className).getAnnotation(RegisterRouter.class);
            if (router != null) {
                route = router.module() + "/" + router.path();
            }
        } catch (ClassNotFoundException e) {
            Log.w("RouterInject", "no class " + className);
            return;
        }
        ROUTES.put(route, className);
    }
}
