# Stand-in for the North Sea ensemble model (outside code): a plain yearly biomass model.
# Reads the six inputs under their fixed names in the working folder; species i is row i.
#   NS_IV_combo1.dat                 initial biomass (the numbers of a row are summed)
#   NS_Params_270114.dat             growth rate, mature fraction, consumption rate
#   Fishing_Params_300114_HIST.txt   one row a historical year: fishing mortality of each species
#   Fishing_Params_300114_MSY.txt    one row a projected year, the same
#   NS_diet.csv.txt                  predator rows, prey columns: diet fractions
#   DAPSTOM.txt                      stomach records: predator, prey, weight
# Writes BIOMASS_0.txt and SSB_0.txt (one row a year) and XTABLE_0.txt (predator x prey).
import re


def rows(name):
	print("reading " + name)
	out = []
	for line in open(name):
		nums = []
		for t in re.split(r"[\s,;]+", line.strip()):
			try:
				nums.append(float(t))
			except ValueError:
				pass
		if nums:
			out.append(nums)
	return out


def at(table, i, j):
	return table[i][j] if i < len(table) and j < len(table[i]) else 0.0


def write(name, lines):
	print("writing " + name)
	f = open(name, "w")
	f.write("\n".join(lines) + "\n")
	f.close()


biomass = [sum(r) for r in rows("NS_IV_combo1.dat")]
params = rows("NS_Params_270114.dat")
years = rows("Fishing_Params_300114_HIST.txt") + rows("Fishing_Params_300114_MSY.txt")
diet = rows("NS_diet.csv.txt")
n = len(biomass)
observed = [[0.0] * n for i in range(n)]
for r in rows("DAPSTOM.txt"):
	if len(r) > 2 and 0 < r[0] <= n and 0 < r[1] <= n:
		observed[int(r[0]) - 1][int(r[1]) - 1] += r[2]
eaten = [[0.0] * n for i in range(n)]
header = "year " + " ".join("sp%d" % (i + 1) for i in range(n))
biomass_out, ssb_out = [header], [header]
for y in range(len(years)):
	for i in range(n):
		for j in range(n):
			eaten[i][j] += at(params, i, 2) * biomass[i] * at(diet, i, j)
	biomass = [max(0.0, biomass[j] * (1 + at(params, j, 0) - at(years, y, j))
			- sum(at(params, i, 2) * biomass[i] * at(diet, i, j) for i in range(n))) for j in range(n)]
	print("year %d: total biomass %.3f" % (y + 1, sum(biomass)))
	biomass_out.append("%d %s" % (y + 1, " ".join("%.3f" % b for b in biomass)))
	ssb_out.append("%d %s" % (y + 1, " ".join("%.3f" % (b * at(params, i, 1)) for i, b in enumerate(biomass))))
write("BIOMASS_0.txt", biomass_out)
write("SSB_0.txt", ssb_out)
xtable = ["predator prey diet observed_weight eaten"]
for i in range(n):
	for j in range(n):
		xtable.append("%d %d %.3f %.3f %.3f" % (i + 1, j + 1, at(diet, i, j), observed[i][j], eaten[i][j]))
write("XTABLE_0.txt", xtable)
