/*
 * Gives identity by id: any two Identified objects with equal getId() are equal, and the hash
 * comes from that id.
 */
package app.core;

public abstract class IdentifiedBase implements Identified {
    @Override
    public int hashCode() {
        return Integer.hashCode(getId());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Identified) && (((Identified) o).getId() == getId());
    }
}
