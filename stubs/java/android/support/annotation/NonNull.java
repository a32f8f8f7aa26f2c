// Stand-in for the support library's annotation (not served here).
package android.support.annotation;

public @interface NonNull {
}
