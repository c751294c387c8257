/*
 * Holds one immutable node record (id, display name, hop count, nearby flag) and writes it into a
 * Parcel as a block of tagged fields; equality and hashing use nodeId alone.
 */
package app.nodes;

import android.os.Parcel;
import android.os.Parcelable;

import parcelables.AbstractSafeParcelable;
import writers.ParcelWriter;

public final class Node2 extends AbstractSafeParcelable {
  /**
   * Creator built with type index 7; list readers pass it to rebuild these records.
   */
  public static final Parcelable.Creator<Node2> CREATOR = new ParcelCreator(7);
  public final String nodeId;
  public final String name;
  public final int  hops;
  public final boolean nearby;

  public Node2(int hops, String nodeId, String name, boolean nearby) {
    this.nodeId = nodeId;
    this.name = name;
    this.hops = hops;
    this.nearby = nearby;
  }

  /**
   * Records with the same nodeId are equal even when name, hops or nearby differ; hashCode uses
   * the same field, so the two agree.
   */
  @Override public final boolean equals(Object o) {
    if (!(o instanceof Node2)) {
      return false;
    } else {
      return ((Node2) o).nodeId.equals(this.nodeId);
    }
  }

  @Override public final int hashCode() {
    return this.nodeId.hashCode();
  }

  @Override public final String toString() {
    return "Node{" + this.name + ", id=" + this.nodeId + ", hops=" + this.hops + ", isNearby=" + this.nearby + "}";
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // startIndex marks where the block begins so that endHeader can close it after fields 2 to 5
    // are written.
    int startIndex = ParcelWriter.beginHeader(dest, 20293);
    ParcelWriter.writeString(dest, 2, this.nodeId);
    ParcelWriter.writeString(dest, 3, this.name);
    ParcelWriter.writeHeader(dest, 4, 4);
    dest.writeInt(this.hops);
    ParcelWriter.writeHeader(dest, 5, 4);
    // The boolean is written as an int, 1 or 0, under field 5.
    dest.writeInt(this.nearby ? 1 : 0);
    ParcelWriter.endHeader(dest, startIndex);
  }
}
