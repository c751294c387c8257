/*
 * Value holder for a credential: a required name plus an email, display name, photo URL, icon URI,
 * locale, two token strings and an attached PersonInfo. Equality and hashing cover all nine
 * fields. writeToParcel emits them under tags 1 through 9 between a header begin and finish,
 * writing the URI and PersonInfo as nested parcelables.
 */
package app.account2;

import app.parcel.PersonInfo;
import app.parcel3.ParcelableCreator;
import safeparcel.ParcelWriter;
import common.StatusException;
import parcelable.AbstractSafeParcelable;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class CredentialInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<CredentialInfo> CREATOR = new ParcelableCreator(10);
    public final String displayName;
    public final String email;
    public final String idToken;
    public final String locale;

    public final String name;

    public final String photoUrl;
    public final String token;

    public final PersonInfo account;
    public final Uri iconUri;

    /**
     * Only str goes through checkNotEmpty. The other eight arguments are stored as given, so any
     * of them may be null, and Arrays.hashCode treats a null element as zero.
     */
    public CredentialInfo(String str, String str2, String str3, String str4, Uri uri, String str5, String str6, String str7, PersonInfo apiCallback) {
        StatusException.checkNotEmpty(str);
        this.name = str;
        this.email = str2;
        this.displayName = str3;
        this.photoUrl = str4;
        this.iconUri = uri;
        this.locale = str5;
        this.token = str6;
        this.idToken = str7;
        this.account = apiCallback;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof CredentialInfo)) {
            return false;
        }
        CredentialInfo credentialInfo = (CredentialInfo) obj;
        return StatusException.equal(this.name, credentialInfo.name) && StatusException.equal(this.email, credentialInfo.email) && StatusException.equal(this.displayName, credentialInfo.displayName) && StatusException.equal(this.photoUrl, credentialInfo.photoUrl) && StatusException.equal(this.iconUri, credentialInfo.iconUri) && StatusException.equal(this.locale, credentialInfo.locale) && StatusException.equal(this.token, credentialInfo.token) && StatusException.equal(this.idToken, credentialInfo.idToken) && StatusException.equal(this.account, credentialInfo.account);
    }

    public final int hashCode() {
        // Covers exactly the nine fields that equals compares, which keeps equal objects at equal
        // hash codes.
        return Arrays.hashCode(new Object[]{this.name, this.email, this.displayName, this.photoUrl, this.iconUri, this.locale, this.token, this.idToken, this.account});
    }

    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.name);
        ParcelWriter.writeString(parcel, 2, this.email);
        ParcelWriter.writeString(parcel, 3, this.displayName);
        ParcelWriter.writeString(parcel, 4, this.photoUrl);
        // The flags argument i is passed on only for the two nested parcelables. The string writes
        // don't take it.
        ParcelWriter.writeParcelable(parcel, 5, this.iconUri, i);
        ParcelWriter.writeString(parcel, 6, this.locale);
        ParcelWriter.writeString(parcel, 7, this.token);
        ParcelWriter.writeString(parcel, 8, this.idToken);
        ParcelWriter.writeParcelable(parcel, 9, this.account, i);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
