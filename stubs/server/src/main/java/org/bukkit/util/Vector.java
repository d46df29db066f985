// Stand-in for the server API: a mutable 3D vector; the maths methods change it in place and return it.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Only part of Bukkit's Vector is here: setX, setZ, getBlockX and many other methods are absent,
 * so code calling them does not compile against this stub.
 */
public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector multiply(int m) {
        return multiply((double) m);
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double distance(Vector v) {
        return clone().subtract(v).length();
    }

    public Vector normalize() {
        return multiply(1 / length());
    }

    public double dot(Vector v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public Vector crossProduct(Vector v) {
        double nx = y * v.z - v.y * z, ny = z * v.x - v.z * x, nz = x * v.y - v.x * y;
        x = nx;
        y = ny;
        z = nz;
        return this;
    }

    public Location toLocation(World world) {
        return new Location(world, x, y, z);
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector v && Math.abs(x - v.x) < 1e-6 && Math.abs(y - v.y) < 1e-6 && Math.abs(z - v.z) < 1e-6;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(Math.round(x * 1e5), Math.round(y * 1e5), Math.round(z * 1e5));
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
