package elvitro.imaging;

import java.awt.Color;

public class BresenhamLineDrawer extends Drawer implements LineRenderer {

    String algorithm = "Bresenham's";

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Draws both endpoints inclusive; equal endpoints draw one pixel. Only integer adds and shifts
     * are used.
     */
    public void drawLine(GraphicsLite surface, int x1, int y1, int x2, int y2, Color c) {
        int balance;
        int dx, dy;
        int x = x1;
        int y = y1;
        int incx;
        int incy;
        if (x2 >= x1) { //moving towards larger x?
            dx = x2 - x1; //x delta
            incx = 1; //increment x axis
        }
        else {
            dx = x1 - x2; //x delta
            incx = -1; //decrement x axis
        }
        if (y2 >= y1) { //moving towards larger y?
            dy = y2 - y1; //y delta
            incy = 1; //increment y axis
        }
        else {
            dy = y1 - y2; //y delta
            incy = -1; //decrement y axis
        }
        // Example (0,0) to (4,2): dx 4, dy 2, balance starts at 0 and the pixels are (0,0), (1,1),
        // (2,1), (3,2), (4,2).
        if (dx >= dy) { //slope magnitude at most 1
            // Doubling keeps the midpoint test in integers; it overflows if a delta exceeds
            // Integer.MAX_VALUE / 2.
            dy <<= 1; //2dy
            balance = dy - dx; //balance at 2dy-dx
            dx <<= 1; //multiply by 2 for comparison
            while (x != x2) { // if x1 == x2, we're done
                surface.pixel(x, y, c); //set pixel
                if (balance >= 0) {
                    y += incy; //step along y
                    balance -= dx; //balance already (2dy-dx), subtracting 2dx gives us 2dy-3dx
                }
                balance += dy; //balance was > (+2dy) = old balance +2dy-2dx, the < (+2dy) = old balance+2dy
                x += incx; //step along x
            }
            surface.pixel(x, y, c); //draw last point
        }
        else {
            // Steep lines swap roles: y advances every step and x only when the balance is
            // non-negative.
            dx <<= 1; //2dx
            balance = dx - dy; //balance = 2dx-dy
            dy <<= 1; //multiply by 2 for comparison
            while (y != y2) { // if y1 == y2, we're done
                surface.pixel(x, y, c); //set pixel
                if (balance >= 0) {
                    x += incx; //step along x
                    balance -= dy; //balance already (2dx-dy), subtracting 2dy gives us 2dx-3dy
                }
                balance += dx; //balance was > (+2dx) = old balance +2dx-2dy, the < (+2dx) = old balance+2dx
                y += incy; //step along y
            }
            surface.pixel(x, y, c); //draw last point
        }
    }
}
