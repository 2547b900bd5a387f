/*
 * Stand-in for the crash reporter that the app was built with (absent here): the settings that the
 * Application class (or a subclass of it) carries and ACRA.getConfig() hands out.
 */
package com.evleria.cra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportsCrashes {
	String appid();

	String serverAddr();

	int resDialogCommentPrompt() default 0;

	int resDialogIcon() default 0;

	int resDialogText() default 0;

	int resDialogTitle() default 0;

	int connectionTimeout() default 3000;

	int socketTimeout() default 5000;

	int maxNumberOfRequestRetries() default 3;
}
