// Stand-in for the material-dialogs library (its served versions need the unserved support libraries).
package com.afollestad.materialdialogs;

/**
 * Only POSITIVE here; the library also has NEUTRAL and NEGATIVE.
 */
public enum DialogAction {
    POSITIVE
}
