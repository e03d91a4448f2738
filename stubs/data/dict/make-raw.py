#!/usr/bin/env python3
"""Writes the bundled local dictionaries of the app from words.tsv (run from the project root):
src/main/res/raw/defaultdict  - SQLite, table Dict(word, autoSugg, Defi, freq): the auto suggestions
                                and the local entries (Defi: the dictionary XML that DictionaryXmlParser
                                reads) that DictionaryDatabase reads, plus the '$VersionNumber$' row;
src/main/res/raw/msrimageinfo - SQLite, table MSRImageInfo(word, MSRImageCount): the version row
                                that MsrImageInfoDatabase reads (no word has images)."""
import os, sqlite3
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
RAW = os.path.join('src', 'main', 'res', 'raw')

def words():
    for line in open(os.path.join(HERE, 'words.tsv'), encoding='utf-8'):
        line = line.rstrip('\n')
        if not line or line.startswith('#'):
            continue
        f = line.split('\t')
        senses = []
        for p in f[3].split('|'):
            pos, text = p.split(':', 1)
            senses.append(pos + ' ' + text)
        # one point of frequency per example sentence
        yield f[0], '; '.join(senses), len(f[6].split('|')) if f[6] else 0, entry(f)

def sens(field, dot=True):
    out = ''
    for p in field.split('|'):
        pos, text = p.split(':', 1)
        out += '<SENS><POS>%s</POS>%s</SENS>' % (escape(pos if dot else pos.rstrip('.')), ''.join('<SEN><D>%s</D></SEN>' % escape(d) for d in text.split('；')))
    return out

def entry(f):
    """<RS><LEX>: headword, US/UK pronunciations, Chinese (C_DEF) and English senses, inflections."""
    word, us, uk = f[0], f[1], f[2]
    quick = '; '.join(p.split(':', 1)[0] + ' ' + p.split(':', 1)[1] for p in f[3].split('|'))
    x = '<RS><LEX><Q>%s</Q><HW><V>%s</V><DEF>%s</DEF></HW>' % (escape(word), escape(word), escape(quick))
    x += '<PRON><L>US</L><V>%s</V></PRON><PRON><L>UK</L><V>%s</V></PRON>' % (escape(us), escape(uk))
    # the Chinese senses name the part of speech without its dot: the quick search and the result page add it
    x += '<C_DEF>%s</C_DEF>%s' % (sens(f[3], False), sens(f[4]))
    for p in (f[5].split('|') if f[5] else []):
        label, form = p.split(':', 1)
        x += '<INF><IE>%s</IE><T>%s</T></INF>' % (escape(form), escape(label))
    return x + '</LEX></RS>'

def blob(text):
    return sqlite3.Binary(text.encode('utf-8'))

def fresh(name):
    path = os.path.join(RAW, name)
    if os.path.exists(path):
        os.remove(path)
    return sqlite3.connect(path)

os.makedirs(RAW, exist_ok=True)
db = fresh('defaultdict')
db.execute('create table Dict (word text, autoSugg blob, Defi blob, freq integer)')
# The readers drop the last character of autoSugg and Defi (a separator), so each ends with one.
db.execute('insert into Dict values (?, ?, ?, ?)', ('$VersionNumber$', blob('3800 '), blob(' '), 0))
for word, sugg, freq, xml in words():
    db.execute('insert into Dict values (?, ?, ?, ?)', (word, blob(sugg + ' '), blob(xml + ' '), freq))
db.commit()
db.close()

db = fresh('msrimageinfo')
db.execute('create table MSRImageInfo (word text, MSRImageCount blob)')
db.execute('insert into MSRImageInfo values (?, ?)', ('$VersionNumber$', blob('3600')))
db.commit()
db.close()
