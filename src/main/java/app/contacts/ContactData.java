/*
 * Value object for one contact: provider id, display name, phone numbers and an optional avatar
 * Uri, as built by ContactsRepository. equals compares all four fields and hashCode mixes the same
 * four with the multiply-by-31 scheme, so equal objects hash alike.
 */
package app.contacts;

import android.net.Uri;

import java.util.List;
import java.util.Objects;

public final class ContactData {

    private final long contactId;
    private final String name;
    private final List<String> phoneNumbers;
    /**
     * Null when avatars were not requested or the contact has no photo row; equals and hashCode
     * both handle null here.
     */
    private final Uri avatar;

    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show through getPhoneNumbers.
     */
    public ContactData(long contactId, String name, List<String> phoneNumbers, Uri avatar) {
        this.contactId = contactId;
        this.name = name;
        this.phoneNumbers = phoneNumbers;
        this.avatar = avatar;
    }

    public final String getName() { return this.name; }

    public final List<String> getPhoneNumbers() { return this.phoneNumbers; }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ContactData)) return false;
        ContactData that = (ContactData) other;
        if (this.contactId != that.contactId) return false;
        if (!Objects.equals(this.name, that.name)) return false;
        if (!Objects.equals(this.phoneNumbers, that.phoneNumbers)) return false;
        if (!Objects.equals(this.avatar, that.avatar)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each step is result * 31 + fieldHash, so field order matters. A null avatar adds 0.
        int result = Long.hashCode(this.contactId);
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.phoneNumbers.hashCode();
        result = result * 31 + (this.avatar != null ? this.avatar.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ContactData(contactId=" + this.contactId + ", name=" + this.name + ", phoneNumber=" + this.phoneNumbers + ", avatar=" + this.avatar + ")";
    }

}
