/*
 * Exposes a width and a height as doubles, plus the SourceKind inherited from Source.
 */
package app.layout;

public interface Size2 extends Source
{
    double getWidth();

    double getHeight();
}
