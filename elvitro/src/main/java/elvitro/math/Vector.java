/*
 * Two-dimensional float vectors: most operations return a new Vector, while modifie overwrites
 * this one in place.
 */
package elvitro.math;

class Vector {
  float x;
  float y;

  Vector(float x, float y) {
    this.x = x;
    this.y = y;
  }

  Vector(Vector p) {
    x = p.x;
    y = p.y;
  }

  void modifie(Vector p) {
    x = p.x;
    y = p.y;
  }

  float distance(Vector fin) {
    return (float) Math.sqrt(
        (fin.x - x) * (fin.x - x) + (fin.y - y) * (fin.y - y));
  }

  float longueur() {
    return (float) Math.sqrt(x * x + y * y);
  }

  Vector moins(Vector debut) {
    Vector fin = this;
    return new Vector(fin.x - debut.x, fin.y - debut.y);
  }

  Vector plus(Vector suite) {
    return new Vector(x + suite.x, y + suite.y);
  }

  /**
   * Swaps the components rather than negating them, so (2, 5) becomes (5, 2).
   */
  Vector inverse() {
    return new Vector(y, x);
  }

  /**
   * Dot product: (1, 2) and (3, 4) give 1*3 + 2*4 = 11.
   */
  float mul(Vector p) {
    return x * p.x + y * p.y;
  }

  Vector mul(float t) {
    return new Vector(x * t, y * t);
  }

  /**
   * Any non-zero input gives a perpendicular vector of the same length: (3, 4) gives (4, -3) and
   * (0, 2) gives (-2, 0). A zero vector comes back as a copy of itself.
   */
  Vector orthogonal() {
    if (x != 0)
      return new Vector(y, -x);
    if (y != 0)
      return new Vector(-y, x);
    return new Vector(this);
  }

  Vector normé() {
    // A zero-length vector gives 1/0 = Infinity, and 0 * Infinity makes both components NaN.
    return mul(1 / longueur());
  }

  public boolean equals(Object c) {
    if (!(c instanceof Vector))
      return false;
    Vector p = (Vector) c;
    if (p.x == x && p.y == y)
      return true;
    return false;
  }

  public String toString() {
    StringBuffer b = new StringBuffer("(");
    b.append(x);
    b.append(", ");
    b.append(y);
    b.append(")");
    return b.toString();
  }

}
