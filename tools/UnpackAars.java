// Puts the classes of every AAR in a folder (its classes.jar and libs/*.jar) into one class folder,
// so that Maven, which leaves AARs off the class path, can compile and test against them.
// Usage: java tools/UnpackAars.java <folder of .aar files> <class output folder>
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        int count = 0;
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
            for (Path aar : aars) {
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String name = e.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            extractClasses(new ZipInputStream(zip), out);
                        }
                    }
                }
                count++;
            }
        }
        System.out.println("UnpackAars: classes of " + count + " AARs in " + out);
    }

    static void extractClasses(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path target = out.resolve(name);
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
