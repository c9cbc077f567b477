// Runs inside Maven (gmavenplus-plugin:execute, phase initialize).
// The first commit's files join the build one by one: tools/left-out.txt lists those still left out
// (a path under src/main/java a line; '#' starts a comment). This copies src/main/java less those
// files to target/src-main and compiles from there.
import java.nio.file.Files
import java.nio.file.StandardCopyOption

def src = new File(project.basedir, 'src/main/java')
def out = new File(project.build.directory, 'src-main')
def list = new File(project.basedir, 'tools/left-out.txt')
def left = (list.exists() ? list.readLines() : []).collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } as Set
def kept = [] as Set
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString()
    if (left.contains(rel)) return
    kept << rel
    def to = new File(out, rel)
    if (!to.exists() || to.lastModified() != f.lastModified() || to.length() != f.length()) {
        to.parentFile.mkdirs()
        Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
    }
}
if (out.exists()) out.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!kept.contains(out.toPath().relativize(f.toPath()).toString())) f.delete()
}
project.compileSourceRoots.remove(src.absolutePath)
project.addCompileSourceRoot(out.absolutePath)
// stand-ins for outside libraries that no registry serves (README, "Stand-ins")
def stubLibs = new File(project.basedir, 'stubs/libs')
if (stubLibs.isDirectory()) project.addCompileSourceRoot(stubLibs.absolutePath)
// the backend stand-in runs inside the test JVM (tests and the README's start command start it)
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs/backend/src').absolutePath)
log.info("sources: ${kept.size()} files built, ${left.size()} left out (tools/left-out.txt)")
