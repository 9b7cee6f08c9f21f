/*
 * Static numeric helpers: clamping, a modulo with a non-negative result for a positive divisor,
 * linear mixing, comparison within a tolerance, and formatting a number in a chosen radix with a
 * fixed count of fractional digits.
 */
package teldara;

public class Ixe {
    public static int clamp(int v, int min, int max){
        // If min is greater than max, the result is max. For clamp(5, 10, 0), v first rises to 10
        // and then drops to 0.
        if(v < min) v = min;
        if(v > max) v = max;
        return v;
    }

    public static float clamp(float v, float min, float max){
        if(v < min) v = min;
        if(v > max) v = max;
        return v;
    }

    public static int mod(int v, int mod){
        // Adding mod lifts a negative remainder. mod(-3, 5) gives -3 + 5 = 2, and 2 % 5 = 2. A mod
        // of 0 throws ArithmeticException.
        return (v % mod + mod) % mod;
    }

    public static double mix(double v1, double v2, double m){
        // m = 0 gives v1 and m = 1 gives v2. mix(0, 8, 0.25) gives 2. m outside 0 to 1
        // extrapolates.
        return v1 * (1 - m) + v2 * m;
    }

    public static boolean same(double v1, double v2, double e){
        // The test is inclusive: same(1.0, 1.5, 0.5) is true.
        return v1 + e >= v2 && v1 - e <= v2;
    }

    //  Hexadecimal string without fractional digits
    public static String to_hex_int(double v){
        return to_radix(v, 16, 0);
    }

    public static String to_hex(double v){
        return to_radix(v, 16, 3);
    }

    /**
     * Digits above 9 use 'A' onward. Fractional digits are cut off, not rounded. Example:
     * to_radix(255, 16, 0) gets primary_digit 1 and pow 16, then emits 'F' and 'F', giving "FF".
     */
    public static String to_radix(double v, int radix, int dot_precision){
        String str = "";

        // Needed because the log of 0 is negative infinity, which would leave primary_digit
        // unusable.
        if(v == 0) return "0";

        // For v below 1, primary_digit is negative, so the integer loop writes nothing.
        // to_hex(0.5) gives primary_digit -1 and returns ".800", with no leading zero.
        double primary_digit = Math.floor(Math.log(v) / Math.log(radix));
        double pow = Math.pow(radix, primary_digit);

        for(int i = 0; i <= primary_digit; i++){
            int d = (int)(v / pow);
            char c = (char)(d > 9 ? 0x41 + (d - 10) : 0x30 + d);
            str += c;
            // Keeps only the part still to be written. After 'F' for 255, 255 % 16 leaves 15 for
            // the next digit.
            v %= pow;
            pow /= radix;
        }

        // The point is added only when a remainder is left. The loop then always writes
        // dot_precision digits, padding with zeros once v reaches 0.
        if(v > 0 && dot_precision > 0){
            str += '.';

            for(int i = 0; i < dot_precision; i++){
                v *= radix;
                int d = (int)v;
                char c = (char)(d > 9 ? 0x41 + (d - 10) : 0x30 + d);
                str += c;
                v %= 1;
            }
        }

        return str;
    }
}
