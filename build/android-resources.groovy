// Runs in the Maven build (gmavenplus execute, phase generate-sources) with `project`, `session`, `log` bound.
// 1. unpacks every <type>aar</type> dependency (incl. transitive/test ones) to target/aars/<g>-<a>-<v>/
// 2. swaps each aar artifact's file for its classes.jar (libs/*.jar merged in) and marks it "added to
//    classpath", so kotlin-maven-plugin, maven-compiler-plugin and surefire all see it
// 3. runs aapt: R.java for the app package + extra packages + every AAR package, and target/resources.ap_
// 4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

def p = project.properties
File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aars')
File genDir = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.ap_')
File manifest = new File(base, p['android.manifest'] ?: 'src/main/AndroidManifest.xml')
File appRes = new File(base, p['android.res'] ?: 'src/main/res')
String aapt = p['android.aapt'] ?: 'aapt'
String appPackage = (manifest.text =~ /package\s*=\s*"([^"]+)"/)[0][1]

// -I: Debian's framework-res.apk (Android 10 = API 29). aapt1 cannot read android-all's API 35 resources.arsc.
String frameworkApk = p['android.framework'] ?: '/usr/share/android-framework-res/framework-res.apk'
int frameworkApi = (p['android.frameworkApi'] ?: '29') as int
if (!new File(frameworkApk).file) throw new IllegalStateException("${frameworkApk} missing: apt-get install -y aapt android-framework-res")

// AAR resources are built for aapt2 and the newest platform; make them acceptable to aapt1 + an older framework:
// - drop res/<type>-vNN dirs with NN > the -I framework's API level (e.g. color-v31 uses android:lStar)
// - <id name="x"/> -> <item type="id" name="x"/>; <macro> definitions inlined at their @macro/ uses
// - fraction <dimen>30%</dimen> -> <item type="dimen">; no format="" on android: attrs inside declare-styleable; forward @id/ refs in layouts -> @+id/
void fixResForAapt1(File res, int frameworkApi, Set<String> fwAttrs, File removedLog) {
    if (!res.directory) return
    res.eachDir { d -> def m = d.name =~ /-v(\d+)$/; if (m && (m[0][1] as int) > frameworkApi) d.deleteDir() }
    def files = []
    res.eachFileRecurse { if (it.name.endsWith('.xml')) files << it }
    def macros = [:]
    files.each { f -> (f.text =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() } }
    files.each { f ->
        String t = f.text, o = t
        t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        t = t.replaceAll(/(?s)<id\s+name="([^"]+)"\s*>(.*?)<\/id>/, '<item type="id" name="$1">$2</item>')
        t = t.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
        for (int i = 0; i < 5 && t.contains('@macro/'); i++)
            t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros.containsKey(n) ? macros[n] : all }
        // <attr name="android:lStar"/> in a styleable: unknown to the old framework -> remove, re-add in R.java later
        t = t.replaceAll(/(?s)<declare-styleable\s+name="([^"]+)"\s*>(.*?)<\/declare-styleable>/) { all, sName, body ->
            all.replaceAll(/<attr\s+name="android:([A-Za-z0-9_]+)"\s*\/>/) { a2, attr ->
                if (fwAttrs.contains(attr)) return a2
                removedLog << "${sName} ${attr}\n"; return ''
            }
        }
        t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>([^<]*%)<\/dimen>/, '<item name="$1" type="dimen">$2</item>')
        t = t.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')
        t = t.replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
        if (!f.parentFile.name.startsWith('values')) t = t.replaceAll(/"@id\//, '"@+id/')
        if (t != o) f.text = t
    }
}

// public android: attrs that the -I framework knows (cached)
Set<String> fwAttrCache = null
def fwAttrs = {
    if (fwAttrCache == null) {
        def pr = new ProcessBuilder(aapt, 'dump', 'resources', frameworkApk).redirectErrorStream(true).start()
        fwAttrCache = [] as Set
        pr.inputStream.eachLine { l -> def m = l =~ /spec resource 0x\w+ android:attr\/(\w+):/; if (m) fwAttrCache << m[0][1] }
        pr.waitFor()
    }
    fwAttrCache
}

def handler = new DefaultArtifactHandler('aar')
handler.extension = 'aar'; handler.language = 'java'; handler.addedToClasspath = true

def jetify = (p['android.jetify'] ?: '').split(/[,\s]+/).findAll { it } as Set
def resDirs = [], libPackages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().findAll { !it.directory }.each { e ->
                File out = new File(dir, e.name)
                if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw new IllegalStateException("bad entry ${e.name}")
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << z.getInputStream(e) }
            }
        }
        fixResForAapt1(new File(dir, 'res'), frameworkApi, fwAttrs(), new File(dir, 'aapt1-removed-attrs.txt'))
        stamp.text = a.file.path
    }
    // classes.jar (+ libs/*.jar merged in, e.g. emoji2's repackaged.jar) becomes the artifact's file
    File jar = new File(dir, 'classes.jar')
    def libJars = (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }
    if (libJars) {
        File merged = new File(dir, 'classes-merged.jar')
        if (!merged.file) {
            def seen = [] as Set
            new ZipOutputStream(new FileOutputStream(merged)).withCloseable { zos ->
                ([jar] + libJars).each { j -> new ZipFile(j).withCloseable { z -> z.entries().each { e ->
                    if (e.directory || !seen.add(e.name)) return
                    zos.putNextEntry(new ZipEntry(e.name)); zos << z.getInputStream(e); zos.closeEntry()
                } } }
            }
        }
        jar = merged
    }
    // AARs still compiled against the old support library (android.support.*): rewrite their classes to androidx.*,
    // as AGP's android.enableJetifier=true does (property android.jetify = groupId:artifactId list)
    if (jetify.contains("${a.groupId}:${a.artifactId}".toString())) {
        File jetified = new File(dir, 'classes-jetified.jar')
        if (!jetified.file || jetified.lastModified() < jar.lastModified()) {
            jetified.delete()
            def companion = Processor.getField('Companion').get(null) // Groovy would resolve Processor.Companion to the nested class
            def processor = companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null) // reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
            processor.transform2([new FileMapping(jar, jetified)] as Set, true, false) // copyUnmodifiedLibsAlso, skipLibsWithAndroidXReferences
            log.info("jetifier: ${a.groupId}:${a.artifactId} -> ${jetified}")
        }
        jar = jetified
    }
    a.file = jar
    a.artifactHandler = handler
    File res = new File(dir, 'res')
    if (res.directory && res.list().length > 0) resDirs << res.path
    String pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)[0][1]
    if (pkg != appPackage && !libPackages.contains(pkg)) libPackages << pkg
}

// the compile classpath as one line (for compiling a single stand-in by hand: javac -cp "$(cat target/classpath.txt)")
new File(target, 'classpath.txt').text = (project.artifacts.collect { it.file.path }).join(File.pathSeparator)

def extra = ((p['android.extraPackages'] ?: '').split(/[,:\s]+/).findAll { it } + libPackages).unique()
// skip aapt when resources.ap_ is newer than every input
def inputs = [manifest, project.file, new File(base, 'build/android-resources.groovy')]
appRes.eachFileRecurse { inputs << it }
File appAssets = new File(base, 'src/main/assets')
if (appAssets.directory) appAssets.eachFileRecurse { inputs << it }
aarRoot.eachDir { inputs << new File(it, '.unpacked') }
boolean upToDate = apk.file && inputs.every { it.lastModified() < apk.lastModified() }
if (upToDate) log.info('aapt: resources up to date')
genDir.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', frameworkApk, '-J', genDir.path, '-F', apk.path, '-S', appRes.path]
resDirs.each { cmd += ['-S', it] }
if (appAssets.directory) cmd += ['-A', appAssets.path]
if (extra) cmd += ['--extra-packages', extra.join(':')]
if (!upToDate) {
    long t0 = System.currentTimeMillis()
    if (apk.file) apk.delete()
    genDir.deleteDir(); genDir.mkdirs()
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String out = proc.inputStream.text
    int rc = proc.waitFor()
    if (rc != 0 || log.debugEnabled) log.info("aapt: ${cmd.join(' ')}\n${out}")
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code ${rc}")
    log.info("aapt: ${resDirs.size()} AAR res dirs, R for ${appPackage} + ${extra.size()} extra packages, ${System.currentTimeMillis() - t0} ms")
    // put the removed android: attrs back into R.styleable with their real ids from android-all (sorted, indexes renumbered)
    def removed = [] as Set
    aarRoot.eachDir { d -> File f = new File(d, 'aapt1-removed-attrs.txt'); if (f.file) f.eachLine { if (it.trim()) removed << it.trim() } }
    if (removed) {
        def androidAll = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }
        def rAttr = new URLClassLoader([androidAll.file.toURI().toURL()] as URL[], (ClassLoader) null).loadClass('android.R$attr')
        genDir.eachFileRecurse { f ->
            if (f.name != 'R.java') return
            String t = f.text
            removed.each { String line ->
                def (sName, attr) = line.split(' ')
                def m = t =~ /(?s)public static final int\[\] ${sName} = \{(.*?)\};/
                if (!m) return
                List<Integer> ids = m[0][1].split(',')*.trim().findAll { it }.collect { Integer.decode(it) }
                int newId = rAttr.getField(attr).getInt(null)
                int pos = ids.findIndexOf { it > newId }; if (pos < 0) pos = ids.size()
                ids.add(pos, newId)
                t = t.replace(m[0][0], "public static final int[] ${sName} = {\n            ${ids.collect { String.format('0x%08x', it) }.join(', ')}\n        };")
                t = t.replaceAll(/public static final int ${sName}_(\w+) = (\d+);/) { all, n, idx -> "public static final int ${sName}_${n} = ${(idx as int) >= pos ? (idx as int) + 1 : idx};" }
                t = t.replaceFirst(/(public static final int\[\] ${sName} = )/, "public static final int ${sName}_android_${attr} = ${pos};\n        \$1")
            }
            f.text = t
        }
    }
    apk.setLastModified(System.currentTimeMillis())
}
project.addCompileSourceRoot(genDir.path)

// sources: src/main/java less the files named in the pom's build.excludes (not yet in the build), copied to
// target/filtered-src; stubs/android (stand-ins for outside libraries) joins main, stubs/host joins the tests
File srcMain = new File(base, 'src/main/java'), filtered = new File(target, 'filtered-src')
def excludes = (p['build.excludes'] ?: '').split(/\s+/).findAll { it }
filtered.deleteDir()
srcMain.eachFileRecurse { f ->
    if (!f.file) return
    String rel = srcMain.toPath().relativize(f.toPath()).toString().replace('\\', '/').replaceFirst(/^cn\/com\/cynoro\//, '')
    if (excludes.any { rel == it || rel.startsWith(it.endsWith('/') ? it : it + '/') }) return
    File o = new File(filtered, f.path.substring(srcMain.path.length() + 1)); o.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), o.toPath())
}
project.compileSourceRoots.remove(srcMain.path)
project.addCompileSourceRoot(filtered.path)
if (new File(base, 'stubs/android').directory) project.addCompileSourceRoot(new File(base, 'stubs/android').path)
if (new File(base, 'stubs/host').directory) project.addTestCompileSourceRoot(new File(base, 'stubs/host').path)

File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = manifest.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_custom_package'] = appPackage
cfg.withWriter('UTF-8') { props.store(it, 'generated by build/android-resources.groovy') }
