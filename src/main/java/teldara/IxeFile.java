package teldara;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class IxeFile {

    public static String load_text(File file) throws Exception{
        ByteArrayOutputStream builder = new ByteArrayOutputStream();

        // The chunks are gathered, then decoded at once with the platform default charset, so a
        // character split between two chunks stays whole.
        try(DataInputStream reader = new DataInputStream(new FileInputStream(file))){
            byte[] buffer = new byte[2048];
            int read = 0;

            while((read = reader.read(buffer)) > 0) builder.write(buffer, 0, read);
        }

        return builder.toString();
    }

    /**
     * The copy keeps the source file name and overwrites a file of that name in out_dir.
     */
    public static void copy_file(File in, File out_dir) throws IOException{
        Path out = Paths.get(out_dir.getAbsolutePath(), in.getName());
        Files.copy(in.toPath(), out, StandardCopyOption.REPLACE_EXISTING);
    }
}
