#!/bin/sh
# Makes the radio stub's audio files: one small WAV per article of articles.tsv, its title and text
# spoken by speak.sh, written to DIR/<ArticleID>.wav (files that exist are kept).
# usage: make-audio.sh DIR
set -e
dir=$1
data=$(dirname "$0")/articles.tsv
mkdir -p "$dir"
grep -v '^#' "$data" | while IFS='	' read -r id source recommend title text; do
  [ -n "$id" ] || continue
  [ -s "$dir/$id.wav" ] || sh "$(dirname "$0")/speak.sh" "$title. $text" "$dir/$id.wav"
done
