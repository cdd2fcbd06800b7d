// Stand-in for Chaquopy: runs the app's Python modules with the machine's Python 3.
// Each callAttr starts the interpreter (system property chaquopy.python, default /usr/bin/python3),
// imports the module from the module directory (system property chaquopy.path, default
// src/main/python, relative to the working directory), calls the attribute with the arguments
// (sent as a JSON array on stdin) and reads the result's str() back as JSON on stdout.
package com.chaquo.python;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PyObject {
    private static final String RUNNER = String.join("\n",
            "import importlib, json, sys",
            "sys.path.insert(0, sys.argv[1])",
            "args = json.loads(sys.stdin.buffer.read().decode('utf-8'))",
            "out = sys.stdout",
            "sys.stdout = sys.stderr",
            "result = getattr(importlib.import_module(sys.argv[2]), sys.argv[3])(*args)",
            "out.write(json.dumps(None if result is None else str(result)))",
            "out.flush()");

    private final String module;  // module name, or null for a call result
    private final String str;     // str() of a call result

    PyObject(String module, String str) {
        this.module = module;
        this.str = str;
    }

    public PyObject callAttr(String name, Object... args) {
        if (module == null) {
            throw new PyException("This stand-in supports callAttr on modules only");
        }
        List<Object> values = new ArrayList<>();
        for (Object arg : args == null ? new Object[] {null} : args) {
            boolean plain = arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean;
            values.add(plain ? arg : arg.toString());
        }
        Gson gson = new Gson();
        byte[] input = gson.toJson(values).getBytes(StandardCharsets.UTF_8);
        String python = System.getProperty("chaquopy.python", "/usr/bin/python3");
        String path = new File(System.getProperty("chaquopy.path", "src/main/python")).getAbsolutePath();

        File errFile = null;
        try {
            errFile = File.createTempFile("chaquopy", ".err");
            ProcessBuilder pb = new ProcessBuilder(python, "-c", RUNNER, path, module, name);
            pb.environment().put("PYTHONIOENCODING", "utf-8");
            pb.environment().put("PYTHONDONTWRITEBYTECODE", "1");  // keep __pycache__ out of the module dir
            pb.redirectError(errFile);
            Process process = pb.start();
            try (OutputStream stdin = process.getOutputStream()) {
                stdin.write(input);
            } catch (IOException ignored) {
                // Python exited before reading its input; its stderr tells why.
            }
            byte[] output = process.getInputStream().readAllBytes();
            int exit = process.waitFor();
            if (exit != 0) {
                String message = "Python exited with code " + exit;
                for (String line : Files.readString(errFile.toPath(), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.trim().isEmpty()) {
                        message = line.trim();
                    }
                }
                throw new PyException(message);
            }
            String result = gson.fromJson(new String(output, StandardCharsets.UTF_8), String.class);
            return result == null ? null : new PyObject(null, result);
        } catch (IOException e) {
            throw new PyException("Cannot run " + python + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new PyException("Interrupted while running Python", e);
        } finally {
            if (errFile != null) {
                errFile.delete();
            }
        }
    }

    @Override
    public String toString() {
        return module != null ? "<module '" + module + "'>" : str;
    }
}
