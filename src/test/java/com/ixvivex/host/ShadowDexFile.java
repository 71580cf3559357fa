package com.ixvivex.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Host part, not the app's logic: under Robolectric there is no dex, so ARouter's class scan
 * (new DexFile(apk).entries()) gets the class names of the class-path folders instead.
 */
@Implements(className = "dalvik.system.DexFile")
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(File::new).filter(File::isDirectory).flatMap(ShadowDexFile::classNames)
                .collect(Collectors.toList());
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }

    private static Stream<String> classNames(File dir) {
        Path root = dir.toPath();
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList()).stream();
        } catch (IOException e) {
            return Stream.empty();
        }
    }
}
