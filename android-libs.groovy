// Resolves the <dependencies> of profile "android-libs" like Gradle would (highest version of each module wins),
// downloads each artifact as AAR or jar according to its POM's <packaging>, unpacks AARs under target/aar,
// adds every jar (plain jars and AARs' classes.jar) to this project as a system-scoped dependency,
// then runs android-res.sh (aapt: R.java, resources.ap_, Robolectric's test_config.properties).
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.graph.Exclusion
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactResolutionException
import org.apache.maven.artifact.versioning.ComparableVersion
import java.util.zip.ZipFile

def system = session.container.lookup(RepositorySystem)
def rss = new DefaultRepositorySystemSession(session.repositorySession)
rss.dependencyGraphTransformer = null   // keep every version met (no nearest-wins, no range conflicts)
rss.ignoreArtifactDescriptorRepositories = true   // only the build's repositories (central), not ones named in POMs
def repos = project.remoteProjectRepositories
def pins = [:]
project.dependencyManagement?.dependencies?.each { pins["$it.groupId:$it.artifactId".toString()] = it.version }

def newer = { String a, String b -> new ComparableVersion(a) > new ComparableVersion(b) }
def libs = project.model.profiles.find { it.id == 'android-libs' }.dependencies
// one pass: collect the whole graph (managed versions applied) and keep the highest version met of each module
def highest = { Map managed ->
    def collect = new CollectRequest((Dependency) null, repos)
    collect.managedDependencies = managed.collectMany { ga, v ->
        def (g, a) = ga.split(':'); ['jar', 'aar'].collect { new Dependency(new DefaultArtifact(g, a, '', it, v), null) } }
    libs.each { d ->
        collect.addDependency(new Dependency(new DefaultArtifact(d.groupId, d.artifactId, d.classifier ?: '', d.type, d.version),
            d.scope ?: 'compile', false, d.exclusions.collect { new Exclusion(it.groupId, it.artifactId, '*', '*') }))
    }
    def best = [:]
    def seen = Collections.newSetFromMap(new IdentityHashMap())
    def walk
    walk = { node ->
        if (!seen.add(node)) return
        def a = node.artifact
        if (a != null) {
            def ga = "$a.groupId:$a.artifactId".toString()
            if (!best[ga] || newer(a.version, best[ga])) best[ga] = a.version
        }
        node.children.each { walk(it) }
    }
    walk(system.collectDependencies(rss, collect).root)
    best
}
// Gradle keeps AndroidX families on one version through Gradle module metadata constraints, which POMs lack:
// property android.groupVersions ("group:version ...") forces every module of such a group to one version.
def groupVersions = (project.properties['android.groupVersions'] ?: '').tokenize().collectEntries { def i = it.lastIndexOf(':'); [(it[0..<i]): it[i + 1..-1]] }
def forced = { Map best -> best.findAll { ga, v -> groupVersions[ga.split(':')[0]] }.collectEntries { ga, v -> [(ga): groupVersions[ga.split(':')[0]]] } }
def best = highest(pins)
if (groupVersions) best = highest(forced(best) + pins)   // second pass: the forced versions' own dependencies
best.putAll(forced(best))
pins.each { ga, v -> if (best[ga]) best[ga] = v }

def lrm = rss.localRepositoryManager
def requests = best.collect { ga, v ->
    def (g, a) = ga.split(':')
    def pom = new File(lrm.repository.basedir, lrm.getPathForLocalArtifact(new DefaultArtifact(g, a, '', 'pom', v)))
    def ext = pom.file && pom.text.contains('<packaging>aar</packaging>') ? 'aar' : 'jar'
    new ArtifactRequest(new DefaultArtifact(g, a, '', ext, v), repos, null)
}
def results
try { results = system.resolveArtifacts(rss, requests) } catch (ArtifactResolutionException e) { results = e.results }
def failed = results.findAll { !it.resolved }
if (failed) throw new IllegalStateException("unresolved: " + failed*.request*.artifact)

def out = new File(project.build.directory, 'aar')
def resLibs = []
results*.artifact.sort { it.toString() }.each { art ->
    def jars = []
    if (art.extension == 'aar') {
        def dir = new File(out, "$art.groupId-$art.artifactId-$art.version")
        if (!new File(dir, '.done').exists()) {
            dir.deleteDir(); dir.mkdirs()
            def zf = new ZipFile(art.file)
            zf.entries().findAll { !it.directory && it.name ==~ /classes\.jar|libs\/.+\.jar|AndroidManifest\.xml|R\.txt|res\/.+/ }.each { e ->
                def t = new File(dir, e.name); t.parentFile.mkdirs(); t.withOutputStream { it << zf.getInputStream(e) } }
            zf.close(); new File(dir, '.done').text = ''
        }
        jars << new File(dir, 'classes.jar')
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << it }
        if (new File(dir, 'R.txt').size() > 0) resLibs << dir
    } else jars << art.file
    jars.findAll { it.file }.eachWithIndex { j, i ->
        project.dependencies << new org.apache.maven.model.Dependency(groupId: art.groupId,
            artifactId: art.artifactId + (i ? "-lib$i" : ''), version: art.version, scope: 'system', systemPath: j.absolutePath)
    }
}
project.dependencyArtifacts = null   // Maven re-resolves the project's dependencies, now with the ones added above
new File(out, 'res-libs.txt').text = resLibs.join('\n') + '\n'
new File(out, 'resolved.txt').text = results*.artifact*.toString().sort().join('\n') + '\n'
log.info("android-libs: ${results.size()} artifacts, ${results.count { it.artifact.extension == 'aar' }} AARs, ${resLibs.size()} with resources")

def gen = new File(project.build.directory, 'generated-sources/r')
// aapt (v1) links against Debian's framework resources: it can't read android-all 15's resources.arsc
def p = ['bash', "$project.basedir/android-res.sh", project.basedir.path, project.build.directory, '/usr/share/android-framework-res/framework-res.apk'].execute()
p.waitForProcessOutput(System.out, System.err)
if (p.exitValue() != 0) throw new IllegalStateException('android-res.sh failed')

// main sources: src/main/java (the default root), the stand-ins in stubs/ and the generated R classes
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)
project.addCompileSourceRoot(gen.path)
