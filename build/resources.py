# Build step of aars.xml: fetches the AARs and jars it names (group:artifact:version, :jar for a jar),
# unpacks their classes, links the resources with aapt (R for the app and each AAR package, and the
# resource APK), generates each layout's view binding and writes Robolectric's test config.
import glob, os, re, subprocess, sys, zipfile
from xml.etree import ElementTree

T = os.path.abspath('target/aars')
ITEM = '<artifactItem><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type></artifactItem>'
os.makedirs(T, exist_ok=True)
open(T + '/fetch.xml', 'w').write(
    '<project><modelVersion>4.0.0</modelVersion><groupId>fetch</groupId><artifactId>fetch</artifactId>'
    '<version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId>'
    '<version>3.6.1</version><configuration><outputDirectory>lib</outputDirectory><artifactItems>%s'
    '</artifactItems></configuration></plugin></plugins></build></project>'
    % ''.join(ITEM % tuple((lib + ':aar').split(':')[:4]) for lib in sys.argv[1].split()))
subprocess.run(['mvn', '-q', '-B', '-f', T + '/fetch.xml', 'dependency:copy'], check=True)
ANDROID = '{http://schemas.android.com/apk/res/android}'
res, packages = [os.path.abspath('src/main/res')], []
for lib in sorted(glob.glob(T + '/lib/*')):
    if lib.endswith('.jar'):
        zipfile.ZipFile(lib).extractall(T + '/classes')
        continue
    out = T + '/aar/' + os.path.basename(lib)[:-4]
    zipfile.ZipFile(lib).extractall(out)
    zipfile.ZipFile(out + '/classes.jar').extractall(T + '/classes')
    if os.path.isdir(out + '/res'):
        res.append(out + '/res')
        for values in glob.glob(out + '/res/values*/*.xml'):  # aapt 1.x reads no <id> tag
            text = open(values).read()
            open(values, 'w').write(re.sub(r'<id name=("\w+")\s*/>', r'<item type="id" name=\1/>', text))
    if os.path.getsize(out + '/R.txt'):
        packages.append(ElementTree.parse(out + '/AndroidManifest.xml').getroot().get('package'))

manifest = os.path.abspath('src/main/AndroidManifest.xml')
os.makedirs(T + '/r', exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-J', T + '/r',
           '-F', T + '/resources.ap_', '-I', '/usr/share/android-framework-res/framework-res.apk',
           '--extra-packages', ':'.join(packages)]
subprocess.run(command + [a for d in res for a in ('-S', d)], check=True)

config = T + '/classes/com/android/tools/test_config.properties'
os.makedirs(os.path.dirname(config), exist_ok=True)
open(config, 'w').write('android_merged_manifest=%s\nandroid_resource_apk=%s/resources.ap_\n'
                        'android_custom_package=com.cyrino.repostvideos\n' % (manifest, T))

def camel(name):
    return ''.join(word.capitalize() for word in name.split('_'))

def kind(tag):  # a layout tag's class, as LayoutInflater resolves the tags these layouts use
    return tag if '.' in tag else 'android.widget.' + tag

def ids(view):  # the views with an id, in document order, through <include>
    if view.tag == 'include':
        yield from ids(ElementTree.parse('src/main/res/layout/%s.xml' % view.get('layout')[8:]).getroot())
        return
    if (view.get(ANDROID + 'id') or '').startswith('@+id/'):
        yield view.get(ANDROID + 'id')[5:], kind(view.tag)
    for child in view:
        yield from ids(child)

BINDING = '''package com.cyrino.repostvideos.databinding

import com.cyrino.repostvideos.R

/** Generated from layout/%s.xml. */
class %s private constructor(val root: %s%s) {
    companion object {
        @JvmStatic
        fun bind(view: android.view.View) = %s(view as %s%s)
    }
}
'''
os.makedirs(T + '/binding', exist_ok=True)
for layout in sorted(glob.glob('src/main/res/layout/*.xml')):
    name = os.path.basename(layout)[:-4]
    root = ElementTree.parse(layout).getroot()
    views = list(ids(root))
    cls = camel(name) + 'Binding'
    fields = ''.join(', val %s: %s' % (camel(i)[0].lower() + camel(i)[1:], k) for i, k in views)
    finds = ''.join(', view.findViewById<%s>(R.id.%s)!!' % (k, i) for i, k in views)
    open('%s/binding/%s.kt' % (T, cls), 'w').write(
        BINDING % (name, cls, kind(root.tag), fields, cls, kind(root.tag), finds))
