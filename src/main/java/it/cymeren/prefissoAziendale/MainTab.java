/*
 * Keys MainActivity's fragment cache; declaration order differs from page order.
 */
package it.cymeren.prefissoAziendale;

public enum MainTab {
    ContattiFragment,
    RegistroChiamateFragment,
    DialerFragment,
    PreferitiFragment
}
