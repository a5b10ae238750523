/*
 * Stand-in for androidx.core's OnApplyWindowInsetsListener (renamed here).
 */
package insets;

public interface WindowInsetsListener {
    WindowInsetsState onApplyWindowInsets(WindowInsetsState insets);
}
