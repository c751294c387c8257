/*
 * Base interface with a single method returning a SourceKind; Dimensions and Size2 both extend it.
 */
package app.layout;

import db.SourceKind;

public interface Source
{
    SourceKind getSource();
}
