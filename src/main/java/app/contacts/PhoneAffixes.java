/*
 * Mutable holder for a prefix and a suffix string, each null until its setter is called.
 */
package app.contacts;

public class PhoneAffixes {

    private String prefix;
    private String suffix;

    public String getSuffix() {
        return suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setContactId(long contactId) {
    }
}
