/*
 * Builds one table row for a file. The constructor derives a numeric type code from the last
 * extension of the name, then reads size and the three timestamps from the file system. get and
 * set expose the six displayed values by column index, 0 to 5: name, type label, size, created,
 * modified and accessed. set_scanned stores measurements taken later and marks the row as scanned.
 * set_ref_score and set_change_reference share the changed_reference flag, and a new score always
 * clears it.
 */
package ralneno;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

public class FileRow {
    private String name = "";
    /**
     * Matches type 0, so a name with no extension, or none found in the lists, shows as "text".
     */
    private String type_str = "text";
    private long size = 0;
    private FileTime created = null;
    private FileTime modified = null;
    private FileTime accessed = null;
    private File file;
    /**
     * 0 unless gen_type or set_type changes it. gen_type only produces 1 or -1 to -5, while
     * set_type also labels 2 to 5 and Integer.MIN_VALUE.
     */
    private int type = 0;

    /**
     * Stays false until set_scanned runs, and the five measurement fields below stay 0 until then.
     */
    private boolean is_scanned = false;
    private long img_width;
    private long img_height;
    private long text_length;
    private int img_lum;
    private int img_col;
    private float ref_score = 0.0f;
    private boolean changed_reference = false;

    /**
     * Lists are compared case-insensitively, and the first list that matches wins. Some extensions
     * appear in two lists: jpg and png in image and image_unsupported, 3gp, mp2 and rm in audio
     * and video, jar, apk, dmg and pim in app and pack.
     */
    String[] image = {"jpeg", "jpg", "png", "bmp", "gif"},
            image_unsupported = {"jpg", "jpeg", "webp", "png", "gif", "tiff", "bmp",
                    "ppm", "pgm", "pbm", "pnm", "svg", "xcf"},
            audio = {"3gp", "aa", "aac", "aax", "act", "aiff", "alac", "amr",
                    "ape", "au", "awb", "dss", "dvf", "flac", "gsm", "iklax",
                    "ivs", "m4a", "m4b", "mmf", "movpkg", "mp1", "mp2", "mp3",
                    "mpc", "msv", "nmf", "ogg", "oga", "mogg", "opus", "ra", "rm",
                    "raw", "rf64", "sln", "tta", "voc", "vox", "wav", "wma", "wv", "8svx", "cda"},
            video = {"webm", "mkv", "flv", "vob", "ogv", "drc", "gifv", "mng", "avi",
                    "mts", "m2ts", "ts", "mov", "qt", "wmv", "yuv", "rm", "rmvb", "viv", "asf", "amv", "mp4",
                    "m4p", "m4v", "mpg", "mp2", "mpeg", "mpe", "mpv", "svi", "3gp", "3g2",
                    "mxf", "roq", "nsv", "f4v", "f4p", "f4a", "f4b"},
            app = {"jar", "exe", "geo", "exp", "exm", "pim", "xip", "app", "acc",
                    "186", "286", "68k", "cmd", "apk", "dmg", "msi", "bat", "py", "sh"},
            pack = {"??_", "?q?", "?xf[e]", "?z?", "7z", "a", "aar", "ace", "afa",
                    "alz", "apk", "ar", "arc", "arj", "ark", "b1", "b6z", "ba",
                    "bh", "br", "bz2", "cab", "car", "cdx", "cfs", "cpio", "cpt",
                    "dar", "dd", "dgc", "dmg", "ear", "ecc", "ecsbx", "f",
                    "fec", "gca", "genozip", "gz", "ha", "hki", "ice", "iso", "jar",
                    "kgb", "lbr", "lha", "lz", "lz4", "lzh", "lzma", "lzo", "lzx",
                    "mar", "pak", "paq6", "paq7", "paq8", "par", "par2", "partimg",
                    "pea", "phar", "pim", "pit", "qda", "rar", "rev", "rk", "rz",
                    "s7z", "sbx", "sda", "sea", "sen", "sfark", "sfx", "shar", "shk",
                    "sit", "sitx", "sqx", "sz", "tar", "tbz2", "tlz", "txz", "uc",
                    "uc0", "uc2", "uca", "ucn", "ue2", "uha", "ur2", "war", "wim",
                    "xar", "xp3", "xz", "yz1", "z", "zip", "zipx", "zoo", "zpaq", "zst", "zz"},
            pack_tar = {"gz", "z", "bz2", "lz", "xz", "zst", "lzma", "lzo"};

    public FileRow(File file){
        // The split is on a literal dot. "a.tar.gz" gives extension "gz", and ".bashrc" gives
        // "bashrc". "file" and "file." both give one piece, because split drops trailing empty
        // strings, so gen_type is skipped and the type stays 0.
        String[] split = file.getName().split("\\.");
        if(split.length > 1) gen_type(file.getName(), split[split.length - 1]);

        this.file = file;
        this.name = file.getName();

        try{
            // NOFOLLOW_LINKS makes a symbolic link report its own attributes rather than its
            // target's. If reading fails, size stays 0 and the three times stay null.
            BasicFileAttributes attr = Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            created = attr.creationTime();
            accessed = attr.lastAccessTime();
            modified = attr.lastModifiedTime();
            size = attr.size();
        }
        catch (IOException e){
        }
    }

    /**
     * Checks the lists in a fixed order and stops at the first match. If the name contains ".tar."
     * and the extension is one of pack_tar, it returns -5 before any other list is checked.
     */
    private void gen_type(String name, String ext){
        if(name.toLowerCase().contains(".tar.")){
            for(int i = 0; i < pack_tar.length; i++){
                if(ext.equalsIgnoreCase(pack_tar[i])){
                    set_type(-5);
                    return;
                }
            }
        }

        // Checked before image_unsupported, so "jpg", "png", "gif" and "bmp" get 1, not -1.
        for (String s : image) {
            if (ext.equalsIgnoreCase(s)) {
                set_type(1);
                return;
            }
        }

        for (String s : image_unsupported) {
            if (ext.equalsIgnoreCase(s)) {
                set_type(-1);
                return;
            }
        }

        // Checked before video, so "3gp", "mp2" and "rm" resolve to -2.
        for(int i = 0; i < audio.length; i++){
            if(ext.equalsIgnoreCase(audio[i])){
                set_type(-2);
                return;
            }
        }

        for(int i = 0; i < video.length; i++){
            if(ext.equalsIgnoreCase(video[i])){
                set_type(-3);
                return;
            }
        }

        // Checked before pack, so "jar", "apk", "dmg" and "pim" resolve to -4, not -5.
        for(int i = 0; i < app.length; i++){
            if(ext.equalsIgnoreCase(app[i])){
                set_type(-4);
                return;
            }
        }

        for(int i = 0; i < pack.length; i++){
            if(ext.equalsIgnoreCase(pack[i])){
                set_type(-5);
                return;
            }
        }
    }

    /**
     * An index outside 0 to 5 gives null. Size comes back boxed as a Long.
     */
    public Object get(int index){
        switch(index){
            case 0:     return name;
            case 1:     return type_str;
            case 2:     return size;
            case 3:     return created;
            case 4:     return modified;
            case 5:     return accessed;
        }

        return null;
    }

    /**
     * value is cast to the column's type, so a wrong type throws ClassCastException, and a null
     * size fails on unboxing. Index 1 changes only the label, not type. Other indexes are ignored.
     */
    public void set(int index, Object value){
        switch(index){
            case 0:     name = (String)value;       break;
            case 1:     type_str = (String)value;   break;
            case 2:     size = (Long)value;         break;
            case 3:     created = (FileTime)value;  break;
            case 4:     modified = (FileTime)value; break;
            case 5:     accessed = (FileTime)value; break;
        }
    }

    public File get_file(){
        return file;
    }

    public int get_type(){
        return type;
    }

    public long get_text_length(){
        return text_length;
    }

    public long get_img_height(){
        return img_height;
    }

    public long get_img_width(){
        return img_width;
    }

    public int get_img_col(){
        return img_col;
    }

    public int get_img_lum(){
        return img_lum;
    }

    public float get_ref_score(){
        return ref_score;
    }

    public boolean is_scanned(){
        return is_scanned;
    }

    public void set_scanned(long text_length, long img_width, long img_height, int img_col, int img_lum){
        this.is_scanned = true;
        this.text_length = text_length;
        this.img_width = img_width;
        this.img_height = img_height;
        this.img_col = img_col;
        this.img_lum = img_lum;
    }

    /**
     * Clearing changed_reference here means any pending request set by set_change_reference is
     * dropped once a new score arrives.
     */
    public void set_ref_score(float ref_score){
        this.changed_reference = false;
        this.ref_score = ref_score;
    }

    public boolean must_change_reference(){
        return changed_reference;
    }

    public void set_change_reference(boolean changed_reference){
        this.changed_reference = changed_reference;
    }

    /**
     * Both signs of a magnitude get the same label. A value not listed, such as 6, stores the code
     * but leaves type_str as it was.
     */
    public void set_type(int type){
        this.type = type;

        switch(type){
            case Integer.MIN_VALUE: type_str = "?";     break;
            case -5: case 5:        type_str = "pack";  break;
            case -4: case 4:        type_str = "app";   break;
            case -3: case 3:        type_str = "video"; break;
            case -2: case 2:        type_str = "audio"; break;
            case -1: case 1:        type_str = "image"; break;
            case 0:                 type_str = "text";  break;
        }
    }
}
