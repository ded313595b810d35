/*
 * Removes unused imports and marks unused variables with @SuppressWarnings("unused") in Java
 * source files, driven by a text file of compiler warnings. main reads that file, tracks the
 * current source file from lines ending in ".java:", and gathers per-file sets of import names and
 * variable names from three warning patterns. It then calls processFile once per collected file,
 * which rebuilds the file's lines in memory, drops imports whose captured name is in the set,
 * inserts an annotation line above matching declarations, and writes a ".bak" copy before
 * overwriting the source. The printed totals come only from files that processFile reports as
 * changed.
 */
package util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeCleanupUtility {

    /**
     * Group 1 holds the imported name without "import", an optional "static" and the semicolon:
     * "import static java.lang.Math.max;" captures "java.lang.Math.max".
     */
    private static final Pattern IMPORT_PATTERN = Pattern.compile("import\\s+(?:static\\s+)?([^;]+);");
    /**
     * The captured import name must equal, character for character, the text IMPORT_PATTERN
     * captures between "import" (and "static") and ";", or the import is not removed.
     */
    private static final Pattern UNUSED_IMPORT_PATTERN = Pattern.compile("warning: \\[unused\\] The import (.*) is never used");
    /**
     * The name stops at the first whitespace, so "The value of the local variable count is not
     * used" yields "count".
     */
    private static final Pattern UNUSED_VARIABLE_PATTERN = Pattern.compile("warning: \\[unused\\] The value of the local variable ([^\\s]+) is not used");
    /**
     * Private fields land in the same per-file set as locals, so both are annotated by the same
     * declaration rule in processFile.
     */
    private static final Pattern UNUSED_PRIVATE_VARIABLE_PATTERN = Pattern.compile("warning: \\[unused\\] The value of the private field ([^\\s]+) is not used");
    
    private static final String SRC_DIR = "c:\\Users\\user\\source\\repos\\GameStatsCode\\src";
    private static final String WARNING_FILE = "c:\\Users\\user\\source\\repos\\GameStatsCode\\temp\\cleanup\\compilation_warnings.txt";

    public static void main(String[] args) {
        try {
            System.out.println("Starting code cleanup process...");
            
            // Read all warnings from the file
            List<String> warnings = new ArrayList<>();
            // The whole warnings file is read before parsing because the parse is stateful: each
            // warning belongs to the most recent file-marker line above it.
            BufferedReader reader = new BufferedReader(new FileReader(WARNING_FILE));
            String line;
            while ((line = reader.readLine()) != null) {
                warnings.add(line);
            }
            reader.close();
            System.out.println("Read " + warnings.size() + " lines from warnings file.");
            
            // Process the warnings by file
            Map<String, Set<String>> unusedImportsByFile = new HashMap<>();
            Map<String, Set<String>> unusedVariablesByFile = new HashMap<>();
            
            // Holds the file named by the last marker line; it stays set until the next marker, so
            // warnings attach to it in order.
            String currentFile = null;
            int warningsFound = 0;
            
            for (String warningLine : warnings) {
                if (warningLine.trim().isEmpty()) {
                    continue;
                }
                
                // Check for file path pattern - lines that start with a Windows path and end with ":"
                if (warningLine.startsWith("c:\\") && warningLine.endsWith(".java:")) {
                    // Dropping only the final character turns "X.java:" into "X.java", which is
                    // then used directly as the path to open.
                    currentFile = warningLine.substring(0, warningLine.length() - 1); // Remove the trailing colon
                    System.out.println("Processing warnings for file: " + currentFile);
                    continue;
                }
                
                // Warning lines that appear before any file marker are discarded.
                if (currentFile == null) {
                    continue; // Skip until we find the first file marker
                }
                
                Matcher unusedImportMatcher = UNUSED_IMPORT_PATTERN.matcher(warningLine);
                // find() lets the warning text sit anywhere in the line, after any prefix; the
                // patterns are tried in the order import, local variable, private field, and the
                // first match wins through continue.
                if (unusedImportMatcher.find()) {
                    String importName = unusedImportMatcher.group(1);
                    if (!unusedImportsByFile.containsKey(currentFile)) {
                        unusedImportsByFile.put(currentFile, new HashSet<>());
                    }
                    unusedImportsByFile.get(currentFile).add(importName);
                    warningsFound++;
                    continue;
                }
                
                Matcher unusedVarMatcher = UNUSED_VARIABLE_PATTERN.matcher(warningLine);
                if (unusedVarMatcher.find()) {
                    String varName = unusedVarMatcher.group(1);
                    if (!unusedVariablesByFile.containsKey(currentFile)) {
                        unusedVariablesByFile.put(currentFile, new HashSet<>());
                    }
                    unusedVariablesByFile.get(currentFile).add(varName);
                    warningsFound++;
                    continue;
                }
                
                Matcher unusedPrivateVarMatcher = UNUSED_PRIVATE_VARIABLE_PATTERN.matcher(warningLine);
                if (unusedPrivateVarMatcher.find()) {
                    String privVarName = unusedPrivateVarMatcher.group(1);
                    if (!unusedVariablesByFile.containsKey(currentFile)) {
                        unusedVariablesByFile.put(currentFile, new HashSet<>());
                    }
                    unusedVariablesByFile.get(currentFile).add(privVarName);
                    warningsFound++;
                }
            }
            
            System.out.println("Found " + warningsFound + " warnings to fix.");
            
            // Returning here leaves every source file untouched.
            if (warningsFound == 0) {
                System.out.println("No warnings found in file. Make sure to run cleanup_unused.cmd first.");
                return;
            }
            
            // Now process each file and fix the warnings
            Set<String> processedFiles = new HashSet<>();
            // The union of both key sets gives each file one pass even when it has both kinds of
            // warning; getOrDefault below supplies an empty set for the kind a file lacks.
            processedFiles.addAll(unusedImportsByFile.keySet());
            processedFiles.addAll(unusedVariablesByFile.keySet());
            
            int totalFilesProcessed = 0;
            int totalImportsRemoved = 0;
            int totalVariablesAnnotated = 0;
            
            for (String file : processedFiles) {
                Set<String> unusedImports = unusedImportsByFile.getOrDefault(file, new HashSet<>());
                Set<String> unusedVars = unusedVariablesByFile.getOrDefault(file, new HashSet<>());
                
                // Totals add the full sizes of the warning sets for each file that changed, not a
                // count of the edits actually made in that file.
                if (processFile(file, unusedImports, unusedVars)) {
                    totalFilesProcessed++;
                    totalImportsRemoved += unusedImports.size();
                    totalVariablesAnnotated += unusedVars.size();
                }
            }
            
            System.out.println("Cleanup completed!");
            System.out.println("Files processed: " + totalFilesProcessed);
            System.out.println("Unused imports removed: " + totalImportsRemoved);
            System.out.println("Unused variables annotated: " + totalVariablesAnnotated);
            
        } catch (IOException e) {
            // Only a failure reading the warnings file ends up here; errors on single source files
            // are caught in processFile, and the loop goes on to the next file.
            System.err.println("Error during cleanup process: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static boolean processFile(String filePath, Set<String> unusedImports, Set<String> unusedVars) {
        // Returns false without opening the file, so such a file counts as unprocessed.
        if (unusedImports.isEmpty() && unusedVars.isEmpty()) {
            return false; // No warnings for this file
        }
        
        try {
            System.out.println("Processing file: " + filePath);
            
            List<String> lines = new ArrayList<>();
            // Lines are read without terminators and rewritten with newLine, so the output uses
            // the platform line separator and ends with one.
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            
            List<String> updatedLines = new ArrayList<>();
            boolean fileChanged = false;
            boolean foundImportSection = false;
            
            // First process imports and add @SuppressWarnings where needed
            for (int i = 0; i < lines.size(); i++) {
                String currentLine = lines.get(i);
                Matcher importMatcher = IMPORT_PATTERN.matcher(currentLine);
                
                // Any line containing "import name;" matches, wherever it appears in the line, not
                // only lines in the header.
                if (importMatcher.find()) {
                    foundImportSection = true;
                    String importName = importMatcher.group(1);
                    if (unusedImports.contains(importName)) {
                        System.out.println("  Removed unused import: " + importName);
                        fileChanged = true;
                        // Skip this line (don't add to updatedLines)
                        continue;
                    }
                } else if (foundImportSection && currentLine.trim().isEmpty()) {
                    // First empty line after imports
                    foundImportSection = false;
                }
                
                // Check for unused variables
                boolean processedVariable = false;
                // A declaration matches when whitespace, a word that is no statement keyword such as
                // return, whitespace and the name appear in order, so a line matching several names
                // gets one annotation per name.
                for (String var : unusedVars) {
                    // Look for variable declarations
                    String pattern = "\\b(private|protected|public)?\\s+(?!(return|throw|yield|assert|new|case)\\b)\\w+\\s+" + var + "\\b";
                    // The variable name is inserted into the regex as written, and a line that
                    // already contains "@SuppressWarnings" is skipped, so running the tool twice
                    // adds no second annotation to that line.
                    if (currentLine.matches(".*" + pattern + ".*") && !currentLine.contains("@SuppressWarnings")) {
                        // Add the @SuppressWarnings annotation line above this line
                        String indentation = currentLine.substring(0, currentLine.indexOf(currentLine.trim()));
                        updatedLines.add(indentation + "@SuppressWarnings(\"unused\")");
                        System.out.println("  Added @SuppressWarnings for variable: " + var);
                        fileChanged = true;
                        processedVariable = true;
                    }
                }
                
                // The current line is kept in both cases: when a variable was processed, the
                // annotation just added makes updatedLines non-empty.
                if (!processedVariable || updatedLines.size() > 0) {
                    updatedLines.add(currentLine);
                }
            }
            
            // Write the updated file if changes were made
            if (fileChanged) {
                // Create a backup of the original file
                BufferedReader originalReader = new BufferedReader(new FileReader(filePath));
                // The backup is copied from the file on disk before the source is overwritten, and
                // it replaces any earlier ".bak" of the same name.
                BufferedWriter backupWriter = new BufferedWriter(new FileWriter(filePath + ".bak"));
                while ((line = originalReader.readLine()) != null) {
                    backupWriter.write(line);
                    backupWriter.newLine();
                }
                originalReader.close();
                backupWriter.close();
                
                // Write the updated content
                BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
                for (String updatedLine : updatedLines) {
                    writer.write(updatedLine);
                    writer.newLine();
                }
                writer.close();
                
                System.out.println("  File updated successfully. Backup saved as: " + filePath + ".bak");
                return true;
            } else {
                System.out.println("  No changes needed for this file.");
                return false;
            }
            
        } catch (IOException e) {
            // Returning false leaves this file out of the totals while the other files are still
            // processed.
            System.err.println("Error processing file " + filePath + ": " + e.getMessage());
            return false;
        }
    }
}
