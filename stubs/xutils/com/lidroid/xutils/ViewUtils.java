// Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils), which no registry serves: fills @ViewInject fields
// and joins @OnClick methods declared by a target's own class to the views of an Activity or of a given View.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object target, View root) {
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) continue;
            View view = root.findViewById(inject.value());
            if (view == null) continue;
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        for (final Method method : target.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) continue;
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view == null) continue;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            method.invoke(target, v);
                        } catch (Exception e) {
                            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                        }
                    }
                });
            }
        }
    }
}
