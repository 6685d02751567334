package com.tbruyelle.rxpermissions;

/**
 * Pairs a permission name with whether it was granted; equals and hashCode both use the two
 * fields, so the same name with a different grant state is a different value.
 */
public class Permission {

    /**
     * The name of the permission.
     */
    public final String name;

    /**
     * True if the permission is granted
     */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            Permission other = (Permission) obj;
            // Grant state is compared first; the name is compared only when both match.
            if (this.granted != other.granted) {
                return false;
            } else {
                return this.name.equals(other.name);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        // Combines the name's hash with 1 for granted or 0 for denied, so a granted and a denied
        // entry with the same name differ by exactly 1.
        result = 31 * result + (this.granted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{name='" + this.name + '\'' + ", granted=" + this.granted + '}';
    }

}
