package teldara;

/**
 * Program arguments and metadata text.
 */
public class IxeMeta {

    /**
     * True when tag is one of the arguments.
     */
    public static boolean tag(String[] args, String tag){
        for(String arg : args){
            if(arg.equals(tag)) return true;
        }
        return false;
    }

    /**
     * Pairs are key, value, key, value...; each pair gives one "key: value" line.
     */
    public static String meta(String... pairs){
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i + 1 < pairs.length; i += 2){
            if(i > 0) builder.append('\n');
            builder.append(pairs[i]).append(": ").append(pairs[i + 1]);
        }

        return builder.toString();
    }
}
