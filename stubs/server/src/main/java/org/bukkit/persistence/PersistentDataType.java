// Stand-in for the server API: the type of a value kept in a PersistentDataContainer.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) {
        this.complexType = complexType;
    }

    public Class<C> getComplexType() {
        return complexType;
    }
}
