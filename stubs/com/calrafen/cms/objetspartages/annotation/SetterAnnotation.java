// Stand-in for the host's SetterAnnotation: marks a setter of a media id.
package com.calrafen.cms.objetspartages.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SetterAnnotation {

    boolean isIdMedia() default false;
}
