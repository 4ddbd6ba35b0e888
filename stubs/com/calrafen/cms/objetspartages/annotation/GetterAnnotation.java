// Stand-in for the host's GetterAnnotation: marks a getter of a media id.
package com.calrafen.cms.objetspartages.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GetterAnnotation {

    boolean isIdMedia() default false;
}
