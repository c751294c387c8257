/*
 * Holds an account name and type that are compared by value and written into a parcel as two
 * tagged string fields. The constructor trims and checks the name before storing it, so equals,
 * hashCode and the parcel all see the trimmed form.
 */
package app.account2;

import app.parcel3.ParcelableCreator;
import safeparcel.ParcelWriter;
import common.StatusException;
import parcelable.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class AccountId extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountId> CREATOR = new ParcelableCreator(11);
    public final String accountName;
    public final String accountType;

    public AccountId(String str, String str2) {
        StatusException.checkNotNull("Account identifier cannot be null", str);
        // Trimming comes before the empty check, so a name of only spaces reaches that check as an
        // empty string, and " a " is stored as "a".
        str = str.trim();
        StatusException.checkNotEmpty(str, "Account identifier cannot be empty");
        this.accountName = str;
        StatusException.checkNotNull(str2);
        this.accountType = str2;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof AccountId)) {
            return false;
        }
        AccountId accountId = (AccountId) obj;
        return StatusException.equal(this.accountName, accountId.accountName) && StatusException.equal(this.accountType, accountId.accountType);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.accountName, this.accountType});
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // The start position returned here goes to finishObjectHeader once both tagged fields are
        // written.
        int headerStart = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.accountName);
        ParcelWriter.writeString(parcel, 2, this.accountType);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
