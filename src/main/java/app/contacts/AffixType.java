/*
 * Selects which affix, PREFISSO or SUFFISSO, a screen edits; serializable for bundles.
 */
package app.contacts;

import java.io.Serializable;

public enum AffixType implements Serializable {
    PREFISSO,
    SUFFISSO
}
